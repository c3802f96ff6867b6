/* Stand-in for torn.util.search.SearchUtils of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.util.search;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** Searchable views of Swing components; items are matched by their shown text. */
public class SearchUtils {
    /** The items of the list, in order. */
    public static Searchable searchable(final JList list, final boolean caseSensitive) {
        return new Searchable() {
            public boolean search(String text, boolean next) {
                ListModel model = list.getModel();
                String[] texts = new String[model.getSize()];
                for (int i = 0; i < texts.length; i++)
                    texts[i] = String.valueOf(model.getElementAt(i));
                int found = find(texts, list.getSelectedIndex(), text, next, caseSensitive);
                if (found == -1)
                    return false;
                list.setSelectedIndex(found);
                list.ensureIndexIsVisible(found);
                return true;
            }
        };
    }

    /** All nodes of the tree (collapsed ones too), depth first. */
    public static Searchable searchable(final JTree tree, final boolean caseSensitive) {
        return new Searchable() {
            public boolean search(String text, boolean next) {
                List paths = new ArrayList();
                TreeModel model = tree.getModel();
                collect(model, new TreePath(model.getRoot()), paths);
                String[] texts = new String[paths.size()];
                int selected = -1;
                for (int i = 0; i < texts.length; i++) {
                    TreePath path = (TreePath)paths.get(i);
                    texts[i] = tree.convertValueToText(path.getLastPathComponent(), false, false, true, 0, false);
                    if (path.equals(tree.getSelectionPath()))
                        selected = i;
                }
                int found = find(texts, selected, text, next, caseSensitive);
                if (found == -1)
                    return false;
                TreePath path = (TreePath)paths.get(found);
                tree.setSelectionPath(path);
                tree.scrollPathToVisible(path);
                return true;
            }
        };
    }

    static void collect(TreeModel model, TreePath path, List paths) {
        paths.add(path);
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++)
            collect(model, path.pathByAddingChild(model.getChild(node, i)), paths);
    }

    /** Index of the first text containing the searched one, from start (after it if next), going round; -1 if none. */
    static int find(String[] texts, int start, String text, boolean next, boolean caseSensitive) {
        if (texts.length == 0 || text.length() == 0)
            return -1;
        if (!caseSensitive)
            text = text.toLowerCase();
        int from = start < 0 ? 0 : next ? start + 1 : start;
        for (int k = 0; k < texts.length; k++) {
            int i = (from + k) % texts.length;
            String t = caseSensitive ? texts[i] : texts[i].toLowerCase();
            if (t.indexOf(text) != -1)
                return i;
        }
        return -1;
    }
}
