package designer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import designer.db.DBContext;
import designer.main.CommonActions;
import designer.main.MainFrame;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Starts the designer in this (forked) JVM against a fresh folder of the database stand-in and
 * finds its windows and buttons.
 */
public class GuiTestSupport {
    public static final String LOGIN = "admin", PASSWORD = "secret";

    /** Gives the database stand-in a new folder and the schema that new databases get. */
    public static File useNewDatabaseFolder(String schema) throws Exception {
        // A new empty folder per test, so every SID is created anew; the schema applies to
        // databases created after this call.
        File dir = Files.createTempDirectory("designer-db").toFile();
        System.setProperty("oracle.stand_in.dir", dir.getPath());
        System.setProperty("oracle.stand_in.schema", schema);
        return dir;
    }

    /** Creates the database SID with the test login, as a first login does. */
    public static Connection connect(String sid) throws Exception {
        // Loads the driver so that DriverManager can find it.
        Class.forName("oracle.jdbc.driver.OracleDriver");
        return DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid, LOGIN, PASSWORD);
    }

    /**
     * Polls on the event thread every 100 ms for up to 20 s. Null and Boolean.FALSE mean not yet;
     * any other value is returned. An exception from the probe ends the wait at once.
     */
    public static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T value = onEdt(probe);
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Must not be called on the event thread, where invokeAndWait throws; use edt there.
     * Exceptions are rethrown as they are, while Errors such as failed assertions arrive wrapped
     * in InvocationTargetException.
     */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw error[0];
        return (T) result[0];
    }

    /**
     * The first match in Window.getWindows order, or null.
     */
    public static <T extends Window> T showingWindow(Class<T> type, Predicate<T> test) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w)))
                return type.cast(w);
        return null;
    }

    /**
     * Only showing buttons are listed, depth first, though every container is searched.
     */
    public static List<String> buttonTexts(Container root) {
        List<String> texts = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && c.isShowing())
                texts.add(((AbstractButton) c).getText());
            if (c instanceof Container)
                texts.addAll(buttonTexts((Container) c));
        }
        return texts;
    }

    /**
     * The first button with the text, depth first, whether showing or not; null when there is
     * none.
     */
    public static AbstractButton button(Container root, String text) {
        for (Component c : root.getComponents()) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** Starts the designer logged in (single-site) to a new database of the schema, after running the SQL on it. */
    public static designer.db.DBContext startLoggedIn(String schema, String sid, String... sql) throws Exception {
        useNewDatabaseFolder(schema);
        try (Connection c = connect(sid); java.sql.Statement s = c.createStatement()) {
            for (String q : sql)
                s.execute(q);
        }
        return logInTo(sid);
    }

    /** Starts the program with the arguments and waits for the main window. */
    public static MainFrame startMainWindow(String... args) throws Exception {
        Main.main(args);
        return waitFor(() -> MainFrame.getInstance().isShowing() ? MainFrame.getInstance() : null);
    }

    /** Clicks the item of the main window's Connections menu, without waiting for what it opens. */
    public static void chooseConnection(String item) throws Exception {
        // Opens the Połączenia popup. The item is searched in every window, because the popup may
        // lie in the main window or in a window of its own.
        onEdt(() -> { button(MainFrame.getInstance().getContentPane(), "Połączenia").doClick(); return null; });
        // Clicked later, since an item may open a modal login or confirm dialog.
        clickLater(waitFor(() -> {
            for (Window w : Window.getWindows())
                for (Component c : all(w))
                    if (c instanceof JMenuItem && c.isShowing() && item.equals(((JMenuItem) c).getText()))
                        return (JMenuItem) c;
            return null;
        }));
    }

    /** The item of the application menu (as the modules' menu bars hold it) for the active context. */
    public static JMenuItem appMenuItem(String... path) throws Exception {
        return edt(() -> {
            // A new menu bar for the active context on each call, so its items act on whichever
            // context is active now.
            Component[] items = CommonActions.createMenuBar(Application.getActiveContext()).getComponents();
            JMenuItem item = null;
            for (String text : path) {
                // The last match at a level wins. item is not reset between levels: if a level has
                // no match the previous item stays, and the assertEquals below fails.
                for (Component c : items)
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                        item = (JMenuItem) c;
                items = item instanceof JMenu ? ((JMenu) item).getMenuComponents() : new Component[0];
            }
            assertEquals(path[path.length - 1], item.getText());
            return item;
        });
    }

    /** Clicks on the event thread and waits for what the click does. */
    public static void click(AbstractButton b) throws Exception {
        // Runs on the event thread and returns after the click's listeners; a click that opens a
        // modal window would block here, so use clickLater for those.
        edt(() -> { b.doClick(); return null; });
    }

    /** Clicks later on the event thread, so a modal window the click opens does not block the test. */
    public static void clickLater(AbstractButton b) {
        // A null button throws here, at once, not on the event thread.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Waits for a showing window of that title. */
    public static Window window(String title) throws Exception {
        return waitFor(() -> showingWindow(Window.class, w -> title.equals(w instanceof Frame ? ((Frame) w).getTitle()
                : w instanceof Dialog ? ((Dialog) w).getTitle() : null)));
    }

    /** The texts of the labels of a window, one a line. */
    public static String labels(Container root) throws Exception {
        return edt(() -> {
            StringBuilder text = new StringBuilder();
            // Labels are taken depth first, and null and empty texts are skipped, so tests can
            // compare the whole text exactly.
            for (Component c : all(root))
                if (c instanceof JLabel && ((JLabel) c).getText() != null && !((JLabel) c).getText().isEmpty())
                    text.append(((JLabel) c).getText()).append('\n');
            return text.toString();
        });
    }

    /** Clicks the button of that text in the window (later, see clickLater). */
    public static void press(Container window, String text) throws Exception {
        // The button is found now and clicked later; a missing one throws at once.
        clickLater(edt(() -> button(window, text)));
    }

    public static DBContext context(String name) {
        for (DBContext c : Application.getAvailableContexts())
            if (c.getName().equals(name))
                return c;
        return null;
    }

    static List<Component> all(Container root) {
        List<Component> list = new ArrayList<>();
        for (Component c : root.getComponents()) {
            list.add(c);
            if (c instanceof Container)
                list.addAll(all((Container) c));
        }
        return list;
    }

    /** onEdt, or the call itself when already on the event thread (as in a waitFor probe). */
    static <T> T edt(Callable<T> call) throws Exception {
        // Avoids invokeAndWait, which throws when called on the event thread.
        return SwingUtilities.isEventDispatchThread() ? call.call() : onEdt(call);
    }

    /** Runs a statement in another session of the database SID. */
    public static void sql(String sid, String password, String statement) throws Exception {
        // A session of its own, logged in with the given password, so it still works after the
        // password is changed.
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:" + sid, LOGIN, password)) {
            c.createStatement().execute(statement);
        }
    }

    /** Reads data of the active session anew, as a module's list does after "Odśwież dane". */
    public static void readAnew() throws Exception {
        // The model is fetched before the refresh and its size is asked for afterwards, on the
        // event thread, so the read and any failure of it happen there, as with a showing list.
        ListModel types = onEdt(() -> Application.getActiveContext().sortedListModel("MIME_TYPES"));
        click(appMenuItem("Aplikacja", "Odśwież dane"));
        SwingUtilities.invokeLater(types::getSize);
    }

    /** The rows of a query (each a list of column values as text), read through a connection of its own. */
    public static List<List<String>> query(String sid, String sql) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        try (Connection c = connect(sid); java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                List<String> row = new ArrayList<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.add(rs.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /** Clicks the main window's button of a module; returns the module's (internal) frame once it shows. */
    public static javax.swing.JInternalFrame openModule(String button, String title) throws Exception {
        onEdt(() -> { button(designer.main.MainFrame.getInstance().getContentPane(), button).doClick(); return null; });
        // Module frames are internal frames in the main window's layered pane.
        return waitFor(() -> find(designer.main.MainFrame.getInstance().getLayeredPane(), javax.swing.JInternalFrame.class,
            f -> f.isShowing() && title.equals(f.getTitle())));
    }

    /** The first component of the type under root (depth first) meeting the test, or null. */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The control of a form field: the component after the field's label. */
    public static Component field(Container root, String label) {
        // The control is the label's next sibling; a scroll pane is unwrapped to the component it
        // shows.
        Component c = afterLabel(root, label, 1);
        return c instanceof javax.swing.JScrollPane ? ((javax.swing.JScrollPane) c).getViewport().getView() : c;
    }

    /** The button beside the control of a form field (the "..." of a choice field). */
    public static AbstractButton fieldButton(Container root, String label) {
        return (AbstractButton) afterLabel(root, label, 2);
    }

    static Component afterLabel(Container root, String label, int offset) {
        // The label may be plain or underlined HTML; if none is found, a NullPointerException
        // follows.
        javax.swing.JLabel l = find(root, javax.swing.JLabel.class, x -> label.equals(x.getText()) || ("<html><u>" + label + "</u></html>").equals(x.getText()));
        Container grid = l.getParent();
        // Relies on label, control and button lying side by side in one parent, in that order.
        return grid.getComponent(java.util.Arrays.asList(grid.getComponents()).indexOf(l) + offset);
    }

    /** The button with the text nearest to c: in c's parent, or else in the parent's parent... */
    public static AbstractButton buttonNear(Component c, String text) {
        for (Container p = c.getParent(); p != null; p = p.getParent()) {
            AbstractButton b = button(p, text);
            if (b != null)
                return b;
        }
        return null;
    }

    /** Waits for a dialog showing the text, clicks its button and waits for it to close. */
    public static void answer(String text, String button) throws Exception {
        // Only dialogs are searched, and the text need only be part of a label's text.
        Window dialog = waitFor(() -> showingWindow(java.awt.Dialog.class, d -> find(d, javax.swing.JLabel.class,
            l -> l.getText() != null && l.getText().contains(text)) != null));
        clickLater(onEdt(() -> button(dialog, button)));
        waitFor(() -> !dialog.isShowing());
    }

    /** Selects the tree node shown with the text, once the tree shows it. */
    public static void selectNode(javax.swing.JTree tree, String text) throws Exception {
        waitFor(() -> {
            // Only rows the tree shows count, so nodes under collapsed parents are not found. A
            // Boolean is returned so that false keeps waitFor polling.
            for (int i = 0; i < tree.getRowCount(); i++)
                if (text.equals(tree.getPathForRow(i).getLastPathComponent().toString())) {
                    tree.setSelectionRow(i);
                    return true;
                }
            return false;
        });
    }

    /** Selects the list item shown with the text, once the list has it. */
    public static void selectItem(javax.swing.JList list, String text) throws Exception {
        waitFor(() -> {
            for (int i = 0; i < list.getModel().getSize(); i++)
                if (text.equals(String.valueOf(list.getModel().getElementAt(i)))) {
                    list.setSelectedIndex(i);
                    return true;
                }
            return false;
        });
    }

    /** The row of the table whose first column shows the text, or -1. */
    public static int rowOf(javax.swing.JTable table, String text) {
        for (int i = 0; i < table.getRowCount(); i++)
            if (text.equals(String.valueOf(table.getValueAt(i, 0))))
                return i;
        return -1;
    }

    /** Selects the table row whose first column shows the text, once the table has it. */
    public static void selectRow(javax.swing.JTable table, String text) throws Exception {
        waitFor(() -> {
            int row = rowOf(table, text);
            if (row >= 0)
                table.setRowSelectionInterval(row, row);
            return row >= 0;
        });
    }

    /** Starts the designer in single-site mode logged in to a new classic-schema database sid. */
    public static designer.db.DBContext startClassicLoggedIn(String sid, String... parameters) throws Exception {
        useNewDatabaseFolder("classic");
        // The first connection creates the SID with the classic schema; it is closed at once.
        connect(sid).close();
        return logInTo(sid, parameters);
    }

    /** Starts the designer in single-site mode logged in to the (created) database sid. */
    public static designer.db.DBContext logInTo(String sid, String... parameters) throws Exception {
        // The login is in the spec, so no login dialog opens; the SID also names the connection.
        List<String> args = new ArrayList<>(List.of("database.connection_spec=" + LOGIN + "/" + PASSWORD + "@localhost:1521:" + sid + "(" + sid + ")",
                "application.mode=single-site"));
        args.addAll(List.of(parameters));
        Main.main(args.toArray(new String[0]));
        // Waits until a context is active as well as for the window.
        return waitFor(() -> designer.main.MainFrame.getInstance().isShowing() ? Application.getActiveContext() : null);
    }

    /** A featured pane (see below) holding the text, the caret at the offset. */
    public static javax.swing.JEditorPane featuredPane(designer.db.DBContext context, designer.util.DescriptionResolver describer,
                                                       String text, int caret) throws Exception {
        // Built on the event thread, then filled in a second call; the caret must lie within the
        // text, or setCaretPosition throws.
        javax.swing.JEditorPane pane = onEdt(() -> featuredPane(context, describer));
        onEdt(() -> {
            pane.setText(text);
            pane.setCaretPosition(caret);
            return null;
        });
        return pane;
    }

    /**
     * A text pane prepared as the object content editor prepares its pane (insertion mode switch,
     * gutter, Features.installAllFeatures, a syntax document of the context's kind, an edited
     * item), shown in a frame beside its gutter. Call on the event thread.
     */
    public static javax.swing.JEditorPane featuredPane(designer.db.DBContext context, designer.util.DescriptionResolver describer) {
        torn.prefs.Preferences prefs = torn.prefs.Preferences.getGlobalInstance();
        javax.swing.text.StyleContext styles = designer.editor.features.SyntaxHighlightingFeature.createStyleContext(
                prefs.node("/gui/editor/text-appeareance/syntax"), prefs.node("/gui/editor/text-appeareance"), new torn.util.Disposables());
        torn.editor.features.TextInsertionModeSwitch tims = new torn.editor.features.TextInsertionModeSwitch();
        javax.swing.JEditorPane pane = new javax.swing.JEditorPane() {
            public String getToolTipText(java.awt.event.MouseEvent event) {
                // Tool tips come only from the ToolTipResolver stored as client property
                // "tool-tip-resolver"; there are none without it.
                designer.editor.features.ToolTipResolver resolver = (designer.editor.features.ToolTipResolver) getClientProperty("tool-tip-resolver");
                return resolver != null ? resolver.getToolTipText(event) : null;
            }

            public void replaceSelection(String content) {
                // Lets the insertion mode switch see the text before it replaces the selection.
                tims.prepareReplaceSelection(this, content);
                super.replaceSelection(content);
            }
        };
        tims.install(pane);
        torn.editor.gutter.Gutter gutter = new torn.editor.gutter.Gutter(pane);
        designer.editor.features.Features.installAllFeatures(context, pane, styles, gutter, describer, new torn.util.Disposables());
        pane.setDocument(new torn.editor.syntax.SyntaxDocument(styles,
                designer.editor.features.SyntaxHighlightingFeature.getPalioTokenizer(context.isJPalio(), true)));
        pane.putClientProperty("content", Long.valueOf(1));
        javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
        // The gutter is added first, because gutterOf takes component 0 of the content pane.
        panel.add(gutter, java.awt.BorderLayout.WEST);
        panel.add(new javax.swing.JScrollPane(pane), java.awt.BorderLayout.CENTER);
        javax.swing.JFrame frame = new javax.swing.JFrame("editor");
        frame.setContentPane(panel);
        frame.setBounds(20, 20, 600, 400);
        frame.setVisible(true);
        return pane;
    }

    /** The gutter beside a featured pane. */
    public static torn.editor.gutter.Gutter gutterOf(javax.swing.JEditorPane pane) {
        return (torn.editor.gutter.Gutter) ((javax.swing.JFrame) SwingUtilities.getWindowAncestor(pane)).getContentPane().getComponent(0);
    }

    /** Types the text into the component, a key event per character. */
    public static void type(java.awt.Component c, String text) {
        // Only KEY_TYPED events are sent, one per character, with no presses or releases; a
        // KEY_TYPED event must carry VK_UNDEFINED.
        for (char ch : text.toCharArray())
            c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    java.awt.event.KeyEvent.VK_UNDEFINED, ch));
    }

    /** Presses a key (with modifiers such as InputEvent.SHIFT_DOWN_MASK) in the component. */
    public static void press(java.awt.Component c, int keyCode, int modifiers) {
        // Only KEY_PRESSED is sent, which is when key bindings fire by default; no typed or
        // released event follows.
        c.dispatchEvent(new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
                keyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED));
    }

    /** Performs the component's action of that name. */
    public static void act(javax.swing.JComponent c, String name) {
        c.getActionMap().get(name).actionPerformed(new java.awt.event.ActionEvent(c, java.awt.event.ActionEvent.ACTION_PERFORMED, name));
    }

    /** Shows the page of the preferences node with the title (chosen in the editor's tree); returns the page. */
    public static Container preferencesPage(Container editor, String title) throws Exception {
        selectNode(find(editor, javax.swing.JTree.class, t -> true), title);
        return onEdt(() -> find(editor, javax.swing.JLabel.class, l -> title.equals(l.getText())).getParent());
    }

    public static javax.swing.JCheckBox checkBox(Container root, String text) {
        return find(root, javax.swing.JCheckBox.class, b -> text.equals(b.getText()));
    }

    /** The button (of a tool bar, for example) of the action of that name, or null. */
    public static AbstractButton actionButton(Container root, String name) {
        return find(root, AbstractButton.class, b -> b.getAction() != null && name.equals(b.getAction().getValue(javax.swing.Action.NAME)));
    }

    /** The item of the menu bar at the path of texts (menu, submenus..., item). */
    public static JMenuItem menuItem(javax.swing.JMenuBar bar, String... path) throws Exception {
        return edt(() -> {
            Component[] items = bar.getComponents();
            JMenuItem item = null;
            for (String text : path) {
                // Unlike appMenuItem, item is reset at each level, so a path with a missing step
                // gives null.
                item = null;
                for (Component c : items)
                    if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
                        item = (JMenuItem) c;
                items = item instanceof JMenu ? ((JMenu) item).getMenuComponents() : new Component[0];
            }
            return item;
        });
    }

    /** Waits for a showing file dialog and chooses the file in it. */
    public static void chooseFile(File file) throws Exception {
        java.awt.FileDialog dialog = waitFor(() -> showingWindow(java.awt.FileDialog.class, d -> true));
        // File and directory are set before the dialog is hidden, so its caller reads that choice.
        onEdt(() -> { dialog.setDirectory(file.getParent()); dialog.setFile(file.getName()); dialog.setVisible(false); return null; });
    }

    /** Clicks the showing component with the mouse (a real click, through the window system) and waits for it to have the focus. */
    public static void clickToFocus(Component c) throws Exception {
        // A real click needs a display, since Robot fails in headless mode. The focus arrives
        // later, hence the wait.
        java.awt.Point p = onEdt(() -> {
            java.awt.Point at = c.getLocationOnScreen();
            at.translate(c.getWidth() / 2, c.getHeight() / 2);
            return at;
        });
        java.awt.Robot robot = new java.awt.Robot();
        robot.mouseMove(p.x, p.y);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        waitFor(() -> c.isFocusOwner());
    }

    /** The item of the internal frame's menu bar at the path of texts. */
    public static JMenuItem menuItem(javax.swing.JInternalFrame frame, String... path) throws Exception {
        return menuItem(frame.getJMenuBar(), path);
    }
}
