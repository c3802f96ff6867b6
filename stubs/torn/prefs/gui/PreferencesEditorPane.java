/* Stand-in for the machinery shared by the preferences editors of the torn library (the maker's
   own, served nowhere), written from the designer's calls. */
package torn.prefs.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.event.EventListenerList;

import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.util.ValidationException;

/**
 * Pages of the nodes of a preferences tree, all started on one scratchpad copy of the tree. OK
 * and Apply check every page and apply the copy to the stored tree; Cancel sets the copy back to
 * the stored values. Each time the editor shows unmodified it takes the stored values again. The
 * buttons tell the action listeners "ok", "apply" or "cancel".
 */
abstract class PreferencesEditorPane extends JPanel {
    final PreferencesScratchpad scratchpad;
    final PreferencesNodeEditorFactory factory;
    final List pages = new ArrayList();
    final JButton okButton = new JButton("OK");
    final JButton cancelButton = new JButton("Anuluj");
    private final EventListenerList listeners = new EventListenerList();

    /** One node: its copy, its page (null for the plain page) and what is shown. */
    static final class Page {
        final NodeDescription description;
        final Preferences node;
        final PreferencesNodeEditor editor;
        final Component pane;

        Page(NodeDescription description, Preferences node, PreferencesNodeEditor editor, Component pane) {
            this.description = description;
            this.node = node;
            this.editor = editor;
            this.pane = pane;
        }

        public String toString() {
            return description.toString();
        }
    }

    PreferencesEditorPane(Preferences root, PreferencesNodeEditorFactory factory) {
        super(new BorderLayout());
        this.scratchpad = new PreferencesScratchpad(root);
        this.factory = factory;
        okButton.addActionListener(e -> {
            if (apply())
                fire("ok");
        });
        cancelButton.addActionListener(e -> {
            cancel();
            fire("cancel");
        });
        addHierarchyListener(e -> {
            if ((e.getChangeFlags() & java.awt.event.HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()
                    && !scratchpad.getModificationState())
                cancel();
        });
    }

    /** Makes and starts the page of a node of the copy, with the node's title above it. */
    Page createPage(Preferences node) {
        NodeDescription description = node.getMetaData();
        PreferencesNodeEditor editor = factory.createEditor(description);
        JPanel pane = new WidthTrackingPanel();
        pane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JLabel title = new JLabel(description.toString());
        title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize2D() + 2));
        pane.add(title, BorderLayout.NORTH);
        if (editor != null) {
            pane.add(editor.getPane(), BorderLayout.CENTER);
            editor.startEditing(node);
        } else {
            StringBuilder text = new StringBuilder("<html>");
            for (Iterator it = description.getChildren().iterator(); it.hasNext();)
                text.append("\u2022 ").append(it.next()).append("<br>");
            JLabel children = new JLabel(text.toString());
            children.setVerticalAlignment(JLabel.TOP);
            pane.add(children, BorderLayout.CENTER);
        }
        Page page = new Page(description, node, editor, new JScrollPane(pane));
        pages.add(page);
        return page;
    }

    /** A page is as wide as the view and scrolls only up and down. */
    static final class WidthTrackingPanel extends JPanel implements Scrollable {
        WidthTrackingPanel() {
            super(new BorderLayout(0, 6));
        }

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
            return 16;
        }

        public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
            return visible.height;
        }

        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            return getParent() != null && getParent().getHeight() > getPreferredSize().height;
        }
    }

    abstract void showPage(Page page);

    /** Checks every page, then applies the copy; false (after telling the user) when a page refuses. */
    boolean apply() {
        for (Iterator it = pages.iterator(); it.hasNext();) {
            Page page = (Page) it.next();
            if (page.editor == null)
                continue;
            try {
                page.editor.stopEditing();
            } catch (ValidationException e) {
                showPage(page);
                JOptionPane.showMessageDialog(this, e.getMessage(), page.toString(), JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        scratchpad.commit();
        return true;
    }

    /** Drops the changes: the copy gets the stored values again and every page shows them. */
    public void cancel() {
        scratchpad.revert();
        for (Iterator it = pages.iterator(); it.hasNext();) {
            Page page = (Page) it.next();
            if (page.editor != null)
                page.editor.cancelEditing();
        }
    }

    public PreferencesScratchpad getScratchpad() {
        return scratchpad;
    }


    public void addActionListener(ActionListener l) {
        listeners.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listeners.remove(ActionListener.class, l);
    }

    void fire(String command) {
        ActionEvent ev = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command);
        ActionListener[] ls = listeners.getListeners(ActionListener.class);
        for (int i = 0; i < ls.length; i++)
            ls[i].actionPerformed(ev);
    }
}
