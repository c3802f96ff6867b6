/*
 * Searches objects for a piece of text and lists the matches. Pressing Enter, or the button, calls
 * search() by name. search() runs the "SEARCH" stored procedure, which returns '|'-separated ids,
 * and parses them into Long keys. It then applies the locally modified items from
 * ModificationInfo: an item is added if its unsaved content contains the text, and removed
 * otherwise. The keys are loaded from the "OBJECTS" container into a perspective behind a sorted
 * list. A status bar keeps the count in step with the list, and a double-clicked Entity is passed
 * to the selection delegate.
 */
package designer.tools.search;

import designer.db.DBContext;
import designer.db.StubUtils;
import designer.gui.Borders;
import designer.gui.DesignerFrame;
import designer.gui.DesignerList;
import designer.util.Messages;
import designer.util.ModificationInfo;
import designer.util.Utils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.Perspective;
import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.util.CollectionUtils;
import torn.util.Function;
import torn.util.GenericActionListener;
import torn.util.ResourceManager;
import torn.util.TextUtils;

public class ObjectsFinder extends DesignerFrame {

    private final Perspective foundObjects;
    final JList foundObjectsList;
    /**
     * Source of unsaved edits; search consults it after the database query, so in-memory content
     * decides whether a modified item matches.
     */
    private final ModificationInfo modificationInfo;
    private final DBContext context;
    private JTextField searchInput = new JTextField();
    private JLabel statusBar = new JLabel();
    private SelectionDelegate selectionDelegate;

    public ObjectsFinder(DBContext ctx, ModificationInfo mi) {
        super("Szukaj obiekt\u00f3w z tekstem");
        modificationInfo = mi;
        context = ctx;
        foundObjects = ctx.container("OBJECTS").createCollectionPerspective();
        foundObjectsList = new DesignerList(ctx.sortedListModel(foundObjects));
        setupFrame();
        pack();
        GUIUtils.centerOnScreen(this);
    }

    private void setupFrame() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createSearchPane(), BorderLayout.NORTH);
        panel.add(createListPane(), BorderLayout.CENTER);
        panel.add(createStatusPane(), BorderLayout.SOUTH);
        panel.setBorder(Borders.empty4Pixels);
        setContentPane(panel);
    }

    private Component createSearchPane() {
        // WHEN_IN_FOCUSED_WINDOW makes Enter start a search from anywhere in the window, not only
        // from the field. GenericActionListener names the method "search", so renaming search()
        // breaks both this binding and the button.
        searchInput.registerKeyboardAction(
            new GenericActionListener(this, "search"),
            KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW
        );
        JPanel panel = GUIUtils.createHorizontalPanel();
        panel.add(new JLabel(ResourceManager.getIcon("small/search-in-database.gif")));
        panel.add(Utils.createRigidHorizontalStrut(2));
        panel.add(searchInput);
        panel.add(Utils.createRigidHorizontalStrut(2));
        final JButton button;
        panel.add(button = new JButton("Szukaj"));
        button.addActionListener(new GenericActionListener(this, "search"));
        return panel;
    }

    private Component createListPane() {
        foundObjectsList.addMouseListener(
            new MouseAdapter() {
                public void mouseClicked(MouseEvent ev) {
                    if (SwingUtilities.isLeftMouseButton(ev) &&
                        ev.getClickCount() == 2) {
                        final Object selectedValue = foundObjectsList.getSelectedValue();
                        if (selectedValue instanceof Entity)
                            select(selectedValue);
                    }
                }
            }
        );
        return GUIUtils.borderComponent(new JScrollPane(foundObjectsList), 2, 0, 2, 0);
    }

    private Component createStatusPane() {
        statusBar.setBorder(new CompoundBorder(new EtchedBorder(), Borders.empty2Pixels));
        // The starting text matches the empty model; after that, the listener below keeps the
        // count current.
        statusBar.setText("0 obiekt\u00f3w");
        // Each kind of model change reads the count again from the model size, not from the
        // event's range, so a full content replacement is counted correctly.
        foundObjectsList.getModel().addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent ev) {
                update();
            }
            public void intervalRemoved(ListDataEvent ev) {
                update();
            }
            public void contentsChanged(ListDataEvent ev) {
                update();
            }
            public void update() {
                statusBar.setText(foundObjectsList.getModel().getSize() + " obiekt\u00f3w");
            }
        });
        return statusBar;
    }

    final void select(Object object) {
        if (selectionDelegate != null)
            selectionDelegate.objectSelected(object);
    }

    public void setSelectionDelegate(SelectionDelegate selectionDelegate) {
        this.selectionDelegate = selectionDelegate;
    }

    /**
     * A case-sensitive substring test; "abc" matches "xabcx" but not "ABC".
     */
    private boolean checkContent(String content, String string) {
        return content.indexOf(string) != -1;
    }

    public void search() {
        try {
            final String text = searchInput.getText();
            // Empty input shows a message and puts focus back in the field instead of querying the
            // database.
            if (text.length() == 0) {
                Messages.showInfoMessage(this, "Wpisz co\u015b!");
                searchInput.requestFocus();
                return;
            }
            // A null result means no database hits and leaves newSet empty before the modified
            // items are applied.
            final String ids = (String)StubUtils.executeStub1(context, "SEARCH", new Object[] { text });
            Collection newSet = new ArrayList(10);
            if (ids != null) {
                // A single trailing '|' is dropped before splitting: "12|34|" becomes "12|34",
                // giving the pieces "12" and "34".
                final String sanitizedIds =
                    ids.endsWith("|") ? ids.substring(0, ids.length() - 1) : ids;
                newSet.addAll(
                    CollectionUtils.mapCollection(Arrays.asList(TextUtils.split(sanitizedIds, '|')),
                        new Function(1) {
                            public Object invoke(Object a) {
                                // A piece that is not a number makes Long.valueOf throw
                                // NumberFormatException, which the handler below turns into a
                                // cleared list and an error message.
                                return Long.valueOf((String)a);
                            }
                        }
                    )
                );
            }
            // Modified items override the database result: one whose local content contains the
            // text is added once, and one that does not is removed even if the database matched
            // it.
            for (Iterator i = modificationInfo.getModifiedItems().iterator(); i.hasNext(); ) {
                final Object key = i.next();
                if (checkContent((String)modificationInfo.getItemContent(key), text)) {
                    if (!newSet.contains(key))
                        newSet.add(key);
                } else
                    newSet.remove(key);
            }
            // The collected keys are resolved to objects by the container, and the resulting array
            // becomes the new list content in one replacement.
            foundObjects.setProperty(Perspective.CONTENT, Arrays.asList(context.container("OBJECTS").getAll(newSet)));
        }
        catch (NumberFormatException ex) {
            // Clearing first ensures no earlier matches stay visible next to the error.
            clear();
            Messages.showErrorMessage(this, "Procedura zwr\u00f3ci\u0142a \u017ale sformatowan\u0105 odpowied\u017a.");
        }
        catch (DBException ex) {
            clear();
            Messages.showErrorMessage(this, ex);
        }
    }

    /**
     * Setting an empty CONTENT empties the list, and the status bar listener then shows zero.
     */
    protected void clear() {
        foundObjects.setProperty(Perspective.CONTENT, Collections.EMPTY_LIST);
    }
}
