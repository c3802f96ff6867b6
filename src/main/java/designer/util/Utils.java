/*
 * Static helpers shared by the designer's Swing screens and its entity code. Listener helpers tie
 * actions, enablement, popup menus and key bindings to components. Builders make button bars,
 * BorderLayout panels, box fillers and split panes whose proportional divider is applied on the
 * first sized invalidate. Entity helpers clone field values, collect descendant keys, reject
 * circular parent chains and store MIME types either as a reference row or as a plain field,
 * depending on the database mode. The remaining helpers read URLs into text or Properties, format
 * byte counts, brighten colours and replace a Document's text.
 */
package designer.util;

import designer.db.DBContext;
import designer.editor.features.MenuCapable;
import designer.gui.Borders;
import designer.gui.DesignerFrame;
import designer.gui.Ignorable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import torn.bo.AbstractAccessor;
import torn.bo.Accessor;
import torn.bo.DBException;
import torn.bo.Entity;
import torn.bo.EntityCollection;
import torn.bo.EntityContainer;
import torn.bo.meta.EntityMetaData;
import torn.bo.meta.SlotType;
import torn.dynamic.Factory;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.form.FieldValidationException;
import torn.util.GenericActionListener;
import torn.util.Property;

public class Utils {
    /**
     * The top gap is 14 rather than 8 to set main bars further apart from the content above.
     * Bottom bars use Borders.empty8Pixels instead.
     */
    private static final Border buttonBarMargin   = new EmptyBorder(14, 8, 8, 8);

    public static void onDoubleClick(Component component, Action action) {
        component.addMouseListener(new ActionDoubleClickAdapter(action));
    }

    public static void onDoubleClick(Component component, ActionListener l) {
        component.addMouseListener(new ListenerDoubleClickAdapter(l));
    }

    /**
     * The action's state is set at once, so it is correct before any selection event. Adjusting
     * events are skipped, so a drag selection updates it only once, at the end. The listener is
     * never removed.
     */
    public static void enableWhenSomethingSelected(final ListSelectionModel selectionModel, final Action action) {
        action.setEnabled(!selectionModel.isSelectionEmpty());
        selectionModel.addListSelectionListener(
                new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        if (e.getValueIsAdjusting())
                            return;
                        action.setEnabled(!selectionModel.isSelectionEmpty());
                    }
                }
        );
    }

    /**
     * Each of the three data events just checks the list size again instead of reading the event's
     * indices, so inserts, removals and changes are all handled the same way.
     */
    public static void enableWhenNotEmpty(final ListModel target, final JComponent component) {
        component.setEnabled(target.getSize() > 0);
        target.addListDataListener(
                new ListDataListener() {
                    public void intervalAdded(ListDataEvent e)   { contentsChanged(e); }
                    public void intervalRemoved(ListDataEvent e) { contentsChanged(e); }
                    public void contentsChanged(ListDataEvent e) {
                        component.setEnabled(target.getSize() > 0);
                    }
                }
        );
    }

    /**
     * Returns an empty bar with an 8-pixel margin; the caller adds the buttons.
     */
    public static ButtonPane createBottomButtonBar() {
        ButtonPane pane = new ButtonPane(SwingConstants.HORIZONTAL, 0);
        pane.setBorder(Borders.empty8Pixels);
        return pane;
    }

    public static ButtonPane createBottomButtonBar(Object[] commands) {
        ButtonPane pane = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, 0, true, null, commands);
        pane.setBorder(Borders.empty8Pixels);
        return pane;
    }

    public static ButtonPane createMainButtonBar(Object[] commands) {
        ButtonPane pane = GUIUtils.createButtonBar(SwingConstants.HORIZONTAL, 0, true, null, commands);
        pane.setBorder(buttonBarMargin);
        return pane;
    }

    /**
     * Unlike the variant that takes commands, this one also calls setButtonMargin(null) on the
     * bar.
     */
    public static ButtonPane createMainButtonBar() {
        ButtonPane pane = new ButtonPane(SwingConstants.HORIZONTAL, 0);
        pane.setBorder(buttonBarMargin);
        pane.setButtonMargin(null);
        return pane;
    }

    /**
     * Uses a 10-pixel gap and adds glue.
     */
    public static JPanel createVerticalPane(Component component, ButtonPane bar) {
        return createVerticalPane(component, bar, 10, true);
    }

    public static JPanel createVerticalPane(Component component, ButtonPane bar, boolean putGlue) {
        return createVerticalPane(component, bar, 10, putGlue);
    }

    /**
     * Components are added in this order: the content, a fixed gap, optional vertical glue, then
     * the bar. With glue, spare height goes between the gap and the bar.
     */
    public static JPanel createVerticalPane(Component component, ButtonPane bar, int yGap, boolean putGlue) {
        JPanel pane = GUIUtils.createVerticalPanel();
        pane.add(component);
        pane.add(createRigidVerticalStrut(yGap));
        if (putGlue)
            pane.add(Box.createVerticalGlue());
        pane.add(bar);
        return pane;
    }

    /**
     * The minimum width is 0 and minSize is only the preferred width. The maximum is
     * Short.MAX_VALUE, so in a box layout it can stretch to fill the row. Its height is always 0.
     */
    public static Component createHorizontalStretcher(int minSize) {
        return new Box.Filler(
                new Dimension(0, 0),
                new Dimension(minSize, 0),
                new Dimension(Short.MAX_VALUE, 0)
        );
    }

    /**
     * Minimum, preferred and maximum sizes are equal, so the gap never grows or shrinks.
     */
    public static Component createRigidHorizontalStrut(int hGap) {
        Dimension hStrut = new Dimension(hGap, 0);
        return new Box.Filler(hStrut, hStrut, hStrut);
    }

    public static Component createRigidVerticalStrut(int yGap) {
        Dimension vStrut = new Dimension(0, yGap);
        return new Box.Filler(vStrut, vStrut, vStrut);
    }

    /**
     * creates copy of entity using field values only, references are not copied
     * @param entry - entity to copy
     * @return clone of entry
     */
    public static Entity clone(Entity entry) throws DBException {
        // The copy is created through the source entity's own container, so it is of the same
        // kind.
        Entity clon = entry.getContainer().create();

        EntityMetaData meta = entry.getMetaData();
        int n = meta.getSlotCount();
        // Slots are copied by index and only FIELD slots are copied. Other slot kinds keep
        // whatever the new entity was given by create().
        for (int i = 0; i < n; i++) {
            if (meta.getSlotType(i) == SlotType.FIELD)
                clon.setField(i, entry.getField(i));
        }
        return clon;
    }

    /**
     * return JSPlitPane with horizontal orientation.
     * @param head - first component
     * @param body - second component
     * @param handlePosition - percentage part of 'head' component, must
     *                         be number between 0 and 1
     * @return JSPlitPane
     */
    public static JSplitPane createHorizontalSplit(Component head, Component body, float handlePosition) {
        // Both 0 and 1 are accepted. The fraction is only stored here; MySplitPane turns it into
        // pixels once the pane has a size, so 0.25 of an 800-pixel width gives 200.
        if (handlePosition < 0 || handlePosition > 1)
            throw new IllegalArgumentException();
        MySplitPane split = new MySplitPane(JSplitPane.HORIZONTAL_SPLIT, head, body);
        split.setOneTouchExpandable(true);
        split.setFirstDividerLocation(handlePosition);
        
        // Ctrl+Alt+Left hides and Ctrl+Alt+Right shows the first component. The keystroke is
        // stored under "AcceleratorKey", which is the value of Action.ACCELERATOR_KEY, so
        // registerActionKeyBinding reads it back.
        Action hide = new HideSelectorAction(
                "Schowaj selekcję obiektów",
                new Property("AcceleratorKey",
                KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)),
                split
        );

        Action show = new ShowSelectorAction(
                "Pokaż selekcję obiektów", new Property("AcceleratorKey",
                KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK)),
                split
        );

        // Bound with WHEN_IN_FOCUSED_WINDOW, so the keys work from anywhere in the window, not
        // only when the split pane has focus.
        registerActionKeyBinding(split, "hideSelectorAction", hide);
        registerActionKeyBinding(split, "showSelectorAction", show);

        return split;
    }

    /**
     * return JSPlitPane with vertical orientation.
     * @param head - first component
     * @param body - second component
     * @param handlePosition - percentage part of 'head' component, must
     *                         be number between 0 and 1
     * @return JSPlitPane
     */
    public static JSplitPane createVerticalSplit(Component head, Component body, float handlePosition) {
        if (handlePosition < 0 || handlePosition > 1)
            throw new IllegalArgumentException();
        // Unlike the horizontal split, this one gets no hide or show key bindings.
        MySplitPane split = new MySplitPane(JSplitPane.VERTICAL_SPLIT, head, body);
        split.setOneTouchExpandable(true);
        split.setFirstDividerLocation(handlePosition);
        return split;
    }

    /**
     * return all children of 'entity' object including him self.
     * @param entity - parent entity
     * @return keys of the entity and all its descendants
     */
    public static Collection getDescendantKeys(Entity entity, Object useCached) throws DBException {
        // Breadth-first walk over the CHILDREN collections, with the list used as both result and
        // queue. Keys come out root first, then level by level: if root A has children B and C,
        // and B has child D, the result is A, B, C, D. Keys are not de-duplicated, so the walk
        // relies on CHILDREN links forming a tree.
        EntityContainer container = entity.getContainer();

        List<Object> seen = new ArrayList<Object>();
        seen.add(entity.getKey());
        EntityCollection children;
        // The bound is read again on every pass, because children appended in the inner loop
        // extend the same loop.
        for (int i = 0; i < seen.size(); i++) {
           children = container.getByKey(seen.get(i)).getCollection("CHILDREN");
           for (int j = 0; j < children.size(); j++) {
               seen.add(children.getKey(j));
           }
        }
        return seen;
    }

    /**
     * checks if building new link will result in a circular dependency chain,
     * throws FieldValidationException on error.
     * @param entity - entity to be modified
     * @param newRef - potential parent
     * @param ref - reference name
     * @throws FieldValidationException
     * @throws DBException
     */
    public static void checkForCircularity(Entity entity, Entity newRef, Object ref)
            throws FieldValidationException, DBException {
        // Clearing the reference can never create a cycle.
        if (newRef == null)
            return;
        // This is an identity comparison, so only the very same entity object counts as no change.
        if (entity.getRef(ref).get() == newRef) // no changes!
            return;
        // Walks up the reference chain from the proposed parent and fails on the first entity seen
        // twice. Say A would get parent C, while C's parent is B and B's parent is A: the list
        // grows to A, C, B, then A is found in it and the exception is thrown. The walk ends
        // normally at an entity whose reference is null.
        LinkedList<Entity> links = new LinkedList<Entity>();
        links.add(entity);
        Entity e = newRef;
        while (e != null) {
            if (links.contains(e))
                throw new FieldValidationException("Zależność cykliczna");
            links.add(e);
            e = e.getRef(ref).get();
        }
    }

    /**
     * Starts with no outer border. The listener adds a line border only while a scroll bar is
     * showing, and the viewport keeps a 2-pixel inner margin.
     */
    public static JScrollPane createTransparentScrollPane(Component c) {
        JScrollPane scrollPane = new JScrollPane(c);
        scrollPane.setViewportBorder(Borders.empty2Pixels);
        scrollPane.setBorder(Borders.empty);
        scrollPane.addComponentListener(new ScrollBarBorderListener(scrollPane));
        return scrollPane;
    }

    /**
     * returns file content as properties file.
     * @param url - file location URL
     * @return Properties file
     */
    public static Properties getFileContentAsProperties(URL url) {
        // A null URL gives an empty Properties, while a read failure gives null, so callers can
        // tell "no file given" from "file unreadable".
        InputStream in;
        Properties properties = new Properties();
        if (url != null) {
            in = null;
            try {
                in = url.openStream();
                properties.load(in);
            } catch (IOException e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        // The stream is closed in every case; a failure while closing is ignored
                        // and does not change the result.
                        in.close();
                    } catch (IOException e) { }
                }
            }
        }
        return properties;
    }

    /**
     * Size of the read buffer used by getFileContentAsString.
     */
    private static final int    KB = 1024;

    /**
     * returns file content.
     * @param url - file location URL
     * @return String file
     */
    public static String getFileContentAsString(URL url) {
        // Results differ by case: a null URL gives "", while both an empty file and a read failure
        // give null. The reader has no charset argument, so the platform default encoding is used.
        if (url == null)
            return "";

        Reader in = null;
        String fileContent = null;
        try {
            in = new InputStreamReader(url.openStream());
            char cbuf[] = new char[KB];
            StringBuffer content = new StringBuffer();
            int actualBufLen;
            // read returns -1 at end of stream, which ends the loop; each pass appends only the
            // characters actually read.
            while ((actualBufLen = in.read(cbuf, 0, cbuf.length)) > 0)
                content.append(cbuf, 0, actualBufLen);
            fileContent = content.length() == 0 ? null : content.toString();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) { }
            }
        }

        return fileContent;
    }

    /**
     * Binds Escape on the content pane with WHEN_IN_FOCUSED_WINDOW, so it triggers from anywhere
     * in the frame. The frame's content pane must be a JComponent or the cast fails.
     */
    public static void closeOnEscapeStroke(DesignerFrame frame) {
        ((JComponent)frame.getContentPane()).registerKeyboardAction(
                new GenericActionListener(frame, "close"),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );
    }

    /**
     * Uses the same Escape keystroke on the same pane as closeOnEscapeStroke. If both are called,
     * the later binding replaces the earlier one.
     */
    public static void cancelOnEscapeStroke(DesignerFrame frame) {
        ((JComponent)frame.getContentPane()).registerKeyboardAction(
                new GenericActionListener(frame, "cancel"),
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );
    }

    public static void okOnEnterStroke(DesignerFrame frame) {
        ((JComponent)frame.getContentPane()).registerKeyboardAction(
                new GenericActionListener(frame, "ok"),
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW
        );
    }

    /**
     * Any pending asynchronous error from Messages is thrown first, even if value is usable. A
     * non-Entity value then fails with ClassCastException.
     */
    public static Entity asEntity(Object value) throws DBException {
        DBException err = Messages.getAsynchronousError();
        if (err != null)
            throw err;
        return (Entity)value;
    }

    /**
     * In this and the following BorderLayout builders, the edge components keep their preferred
     * size along that edge and the centre takes the rest.
     */
    public static JPanel northCenterPane(Component north, Component contents) {
        JPanel clientPane = new JPanel(new BorderLayout());
        clientPane.add(north,    BorderLayout.NORTH);
        clientPane.add(contents, BorderLayout.CENTER);

        return clientPane;
    }

    public static JPanel westCenterPane(Component west, Component contents) {
        JPanel clientPane = new JPanel(new BorderLayout());
        clientPane.add(west,     BorderLayout.WEST);
        clientPane.add(contents, BorderLayout.CENTER);

        return clientPane;
    }

    public static JPanel northCenterSouthPane(Component north, Component center, Component south) {
        JPanel clientPane = new JPanel(new BorderLayout());
        clientPane.add(north,    BorderLayout.NORTH);
        clientPane.add(center,   BorderLayout.CENTER);
        clientPane.add(south,    BorderLayout.SOUTH);

        return clientPane;
    }

    public static JPanel centerSouthPane(Component center, Component south) {
        JPanel clientPane = new JPanel(new BorderLayout());
        clientPane.add(center,   BorderLayout.CENTER);
        clientPane.add(south,    BorderLayout.SOUTH);

        return clientPane;
    }

    public static JPanel centerEastPane(Component center, Component east) {
        JPanel clientPane = new JPanel(new BorderLayout());
        clientPane.add(center,  BorderLayout.CENTER);
        clientPane.add(east,    BorderLayout.EAST);

        return clientPane;
    }

    /**
     * The kB and MB tenths come from dividing the remainder by about a tenth of the unit. For
     * example, 1536 bytes gives 1 plus 512/102 = 5, so "1.5 kB". Under 1000 bytes the count is
     * shown in bytes. From about 100 units upward no decimal is shown; GB values get a tenth
     * below 100 GB.
     */
    public static String formatBytes(double bytes) {
        // Negative values also land here and print as bytes. Values from 1000 to 1023 print as 0.x
        // kB; for example, 1000 gives 0 plus 1000/102 = 9, so "0.9 kB".
        if (bytes < 1e3) return String.valueOf((int)bytes)         + " bajtów";
        if (bytes < 102400.0) return String.valueOf((int)(bytes/1024.0))     + '.' + (int)(bytes % 1024.0/102)   + " kB";
        // From 100 kB up to 1000 kB only whole kB are shown; for example, 500000 bytes gives 488
        // kB.
        if (bytes < 1024000.0) return String.valueOf((int)(bytes/1024.0) )    + " kB";
        // This branch starts at 1000 kB, so 1024000 bytes gives 0 plus 1024000/104857 = 9, that is
        // "0.9 MB".
        if (bytes < 104857600.0) return String.valueOf((int)(bytes/1048576.0))  + '.' + (int)(bytes % 1048576.0/104857.0) + " MB";
        if (bytes < 1048576000.0) return String.valueOf((int)(bytes/1048576.0)) + " MB";
        // Above 1000 MB values switch to GB with a tenth; 1.5 GB is 1610612736 bytes, which gives
        // 1 plus 536870912/107374182 = 5, so "1.5 GB".
        if (bytes < 107374182400.0) return String.valueOf((int)(bytes/1073741824.0)) + '.' + (int)(bytes % 1073741824.0/107374182) + " GB";
        return String.valueOf((int)(bytes/1073741824.0))   + " GB";
    }

    /**
     * Divides each channel by factor, which should lie between 0 and 1. Channels that are
     * non-zero but tiny are first raised to 1/(1-factor) so they visibly change. With 0.7 the
     * floor is 3, so a red of 2 becomes 3/0.7 = 4. Pure black turns into a grey of that floor
     * value. Results are capped at 255.
     */
    public static Color brighter(Color c, double factor) {
        int r = c.getRed();
        int g = c.getGreen();
        int b = c.getBlue();

        // With 0.7, 1/0.3 = 3.33 is truncated to 3. With 0.5 the floor is 2.
        int threshold = (int) (1.0 / (1.0 - factor));
        if ((r == 0) && (g == 0) && (b == 0))
            return new Color(threshold, threshold, threshold);
        if (r > 0 && r < threshold) r = threshold;
        if (g > 0 && g < threshold) g = threshold;
        if (b > 0 && b < threshold) b = threshold;

        // Each channel is divided, truncated, then capped. With 0.7, a red of 100 becomes 142 and
        // a red of 200 becomes 285, which is capped at 255.
        return new Color(
                Math.min((int) (r / factor), 255),
                Math.min((int) (g / factor), 255),
                Math.min((int) (b / factor), 255)
        );
    }

    public static void setMIMEType(DBContext db, Entity rec, String mime_name, String mime_type) throws DBException {
        // In JPalio mode the type is a reference to a row in MIME_TYPES. Otherwise it is a plain
        // string in the MIME_TYPE field, where null is written as is.
        if (db.isJPalio()) {
            if (mime_type == null)
                rec.getRef("MIME_TYPE").set(null);
            else {
                EntityContainer c = db.container("MIME_TYPES");
                Entity[] matches = c.getAll(
                        db.condgen("MIME_TYPES").like("VALUE", mime_type, true, true)
                );
                // When several rows match, the first returned is used. The name given is used only
                // when a new row must be created, and an existing row's name is not updated.
                if (matches.length >= 1) {
                    rec.getRef("MIME_TYPE").set(matches[0]);
                } else {
                    Entity mt = c.create();
                    mt.setField("NAME", mime_name);
                    mt.setField("VALUE", mime_type);
                    rec.getRef("MIME_TYPE").set(mt);
                }
            }
        } else {
            rec.setField("MIME_TYPE", mime_type);
        }
    }

    public static String getMIMEType(DBContext db, Entity rec) throws DBException {
        // Mirrors setMIMEType: in JPalio mode a missing reference gives null, and otherwise the
        // field's value is returned as it is stored.
        if (db.isJPalio()) {
            Entity mt = rec.getRef("MIME_TYPE").get();
            return mt == null ? null : (String) mt.getField("VALUE");
        } else {
            return (String) rec.getField("MIME_TYPE");
        }
    }

    /**
     * Creates an accessor named "ID" which returns the entity key,
     * typed after the key class declared in container meta data.
     * @param cont  container whose meta data will be needed to manufacture accessor
     * @return      newly created accessor
     */
    public static Accessor createIDAccessor(EntityContainer cont) {
        // The accessor's type is the Java class of the container's key, and both get and getCached
        // return the key itself.
        return new AbstractAccessor("ID", cont.getMetaData().getKeySQLTypeHandler().getJavaClass()) {
            public Object get(Entity e) {
                return e.getKey();
            }

            public Object getCached(Entity e)        {
                return e.getKey();
            }
        };
    }

    // It locates some frame on the top of the hierarchy.
    // It may return null.
    public static Frame getArbitraryParentFrame() {
        // The topmost DesignerFrame is accepted without checking whether it is showing. Only the
        // fallback scan requires a showing frame.
        Frame frame = DesignerFrame.getTopmostFrame();
        if (frame != null && !(frame instanceof Ignorable))
            return frame;
        // Frames are scanned from the end of the array. The first one that is showing and not
        // Ignorable is returned.
        Frame frames[] = Frame.getFrames();
        for (int i = frames.length - 1; i >= 0; i--) {
            frame = frames[i];
            if (!(frame instanceof Ignorable) && frame.isShowing())
                return frame;
        }
        return null;
    }

    public static void registerActionKeyBinding(
            JComponent component, String actionName, Action action
    ) {
        // Precondition: the action must hold a KeyStroke under ACCELERATOR_KEY. The input map
        // links that key to actionName, and the action map links the name to the action.
        component
                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), actionName);
        component.getActionMap().put(actionName, action);
    }

    /**
     * Creates filler which is useful as a place taker in BoxLayout.
     * The filler is used to allow child components size adjustment.
     * @return  filler
     */
    public static Component createFiller() {
        // With zero minimum and preferred sizes, the filler claims only space that other
        // components leave over.
        Dimension empty = new Dimension(0,0);
        Dimension full  = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
        return new Box.Filler(empty, empty, full);
    }

    /**
     * The factory is not called here. The menu is created on the first right click and then
     * reused.
     */
    public static void installPopupMenu(Component component, Factory popupFactory) {
        component.addMouseListener(new PopupMenuMouseListener(component, popupFactory));
    }

    /**
     * Done as a remove followed by an insert, so document listeners see two separate events. A
     * null or empty value leaves the document empty.
     */
    public static void setText(Document doc, String value) {
        try {
            int length = doc.getLength();
            if (length > 0)
                doc.remove(0, length);
            if (value != null && value.length() > 0)
                doc.insertString(0, value, null);
        }
        catch (BadLocationException ble)
        {
            // Both offsets come from the document's own length, so a BadLocationException is not
            // expected here.
            throw new InternalError();    // shouldn't
        }
    }

    public static String getText(Document doc)
    {
        try {
            return doc.getText(0, doc.getLength());
        }
        catch (BadLocationException ble)
        {
            throw new InternalError();
        }
    }

    /**
     * Works in place and returns the same array. Each string naming an action is replaced by that
     * action, or by a menu element built from a MenuCapable client property. For example, "open",
     * "-", "export" could become an Action, "-" and a menu element.
     */
    public static Object[] lookupActions(JComponent component, Object[] participants) {
        ActionMap actionMap = component.getActionMap();

        for (int i = 0; i < participants.length; i++) {
            Object participant = participants[i];

            // Entries that are not strings, including those already resolved, are left as they
            // are, and so is the "-" entry. Calling this again on the same array is therefore
            // harmless.
            if (!(participant instanceof String) || "-".equals(participant))
                continue;

            Action action = actionMap.get(participant);
            if (action != null) {
                participants[i] = action;
                continue;
            }

            // might be extended action

            Object value = component.getClientProperty(participant);

            // A name found in neither the action map nor the client properties fails, and so does
            // a client property that is not MenuCapable.
            if (value == null)
                throw new IllegalStateException("No such action : " + participant);
            if (value instanceof MenuCapable)
                participants[i] = ((MenuCapable)value).createMenuElement();
            else
                throw new IllegalStateException("No such action : " + participant);
        }

        return participants;
    }

    static class MySplitPane extends JSplitPane {
        /**
         * -1.0 means no pending proportional location. Any other value is a fraction still waiting
         * to be turned into pixels.
         */
        private double firstLocation = -1.0;

        public MySplitPane(int orientation, Component leftComponent, Component rightComponent) {
            super(orientation, leftComponent, rightComponent);
        }

        // Applies the initial fractional divider location once the pane has a size
        private void adjustDividerLocation() {
            if (firstLocation != -1.0) {
                // Width or height is chosen by orientation, because that is the axis the divider
                // moves along.
                int width = orientation == HORIZONTAL_SPLIT ? getWidth() : getHeight();
                if (width == 0)
                    return; // Swing has not stabilised yet
                // The fraction is turned into pixels once the size is known; 0.3 of a 600-pixel
                // width gives 180.
                int location = (int)(width * firstLocation);
                // The flag is cleared before setDividerLocation, so later invalidates never move a
                // divider the user has dragged.
                firstLocation = -1.0;
                setDividerLocation(location);
            }
        }

        /**
         * Swing calls invalidate as the pane is added and resized, which gives a chance to apply
         * the location once the pane has a real size. A zero size keeps the fraction pending until
         * a later call.
         */
        public void invalidate() {
            super.invalidate();
            if (firstLocation != -1.0)
                adjustDividerLocation();
        }

        /**
         * Only stores the fraction; it takes effect on the next invalidate with a non-zero size.
         * Passing -1.0 cancels a pending location.
         */
        public void setFirstDividerLocation(double proportionalLocation) {
            firstLocation = proportionalLocation;
        }
    }
}
