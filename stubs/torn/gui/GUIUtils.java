/* Stand-in for torn.gui.GUIUtils of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Helpers for building and placing Swing components.
 *
 * Texts of buttons, menus and actions may mark their mnemonic with '&amp;' before the letter
 * ("&amp;OK"): the '&amp;' is not shown and the letter becomes the mnemonic.
 * Menu items take their icon from the action value "MenuItemIcon" when it is set.
 */
public class GUIUtils {
    /** Action value holding the icon shown in a menu item made for the action. */
    private static final String MENU_ITEM_ICON = "MenuItemIcon";

    private static ComponentStyle toolBarButtonStyle;
    private static ComponentStyle buttonBarButtonStyle;

    // Styles

    public static void setToolBarButtonStyle(ComponentStyle style) {
        toolBarButtonStyle = style;
    }

    /** Style given to the buttons of button bars (ButtonPane). */
    public static void setButtonBarButtonStyle(ComponentStyle style) {
        buttonBarButtonStyle = style;
    }

    public static ComponentStyle getButtonBarButtonStyle() {
        return buttonBarButtonStyle;
    }

    // Mnemonics

    /** The text without the mnemonic marker. */
    static String stripMnemonic(String text) {
        int index = text == null ? -1 : text.indexOf('&');
        if (index == -1 || index == text.length() - 1)
            return text;
        return text.substring(0, index) + text.substring(index + 1);
    }

    /** Index of the mnemonic letter in the stripped text, or -1. */
    static int mnemonicIndex(String text) {
        int index = text == null ? -1 : text.indexOf('&');
        return index == -1 || index == text.length() - 1 ? -1 : index;
    }

    static int mnemonicKey(String text) {
        int index = mnemonicIndex(text);
        return index == -1 ? 0 : KeyEvent.getExtendedKeyCodeForChar(text.charAt(index + 1));
    }

    private static void setText(AbstractButton button, String text) {
        button.setText(stripMnemonic(text));
        int index = mnemonicIndex(text);
        if (index != -1) {
            button.setMnemonic(mnemonicKey(text));
            button.setDisplayedMnemonicIndex(index);
        }
    }

    // Buttons

    public static JButton createButton(String text) {
        JButton button = new JButton();
        setText(button, text);
        return button;
    }

    public static JButton createButton(String text, Icon icon) {
        JButton button = createButton(text);
        button.setIcon(icon);
        return button;
    }

    public static JButton createButton(Action action) {
        JButton button = new JButton(action);
        String name = (String)action.getValue(Action.NAME);
        if (name != null && name.indexOf('&') != -1)
            setText(button, name);
        return button;
    }

    /**
     * With toolBarStyle the tool bar button style (setToolBarButtonStyle) is applied.
     */
    public static JButton createButton(Action action, boolean toolBarStyle) {
        JButton button = createButton(action);
        if (toolBarStyle && toolBarButtonStyle != null)
            toolBarButtonStyle.setupComponent(button);
        return button;
    }

    /**
     * A button bar of the given orientation (SwingConstants.HORIZONTAL or VERTICAL) with gap
     * pixels between buttons. Commands are Actions (a button is made for each), buttons, other
     * components or "-" (a separator). buttonMargin null keeps the bar's default margin.
     */
    public static ButtonPane createButtonBar(int orientation, int gap, boolean allButtonsHaveEqualSize,
            Insets buttonMargin, Object[] commands) {
        ButtonPane pane = new ButtonPane(orientation, gap);
        if (buttonMargin != null)
            pane.setButtonMargin(buttonMargin);
        pane.setAllButtonsHaveEqualSize(allButtonsHaveEqualSize);
        for (int i = 0; i < commands.length; i++) {
            Object command = commands[i];
            if ("-".equals(command))
                pane.addSeparator();
            else if (command instanceof Action)
                pane.addButton(createButton((Action)command));
            else if (command instanceof JButton)
                pane.addButton((JButton)command);
            else
                pane.addComponent((Component)command);
        }
        return pane;
    }

    /** A horizontal (or vertical) button bar of the commands, as the one above, 6 pixels apart. */
    public static ButtonPane createButtonBar(boolean horizontal, Object[] commands) {
        return createButtonBar(horizontal ? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL, 6, false, null, commands);
    }

    /** A tool bar button: the action's icon (its name when it has none), the name as tool tip. */
    public static JButton createToolBarButton(Action action) {
        JButton button = createButton(action, true);
        if (action.getValue(Action.SMALL_ICON) != null) {
            button.setHideActionText(true);
            if (action.getValue(Action.SHORT_DESCRIPTION) == null)
                button.setToolTipText(stripMnemonic((String)action.getValue(Action.NAME)));
        }
        if (action.getValue("SmallIconDisabled") != null)
            button.setDisabledIcon((Icon)action.getValue("SmallIconDisabled"));
        button.setFocusable(false);
        return button;
    }

    /** A tool bar, not floatable, of the items: Actions (a tool bar button each), components, "-" separators. */
    public static javax.swing.JToolBar createToolBar(Object[] items) {
        return createToolBar(false, items);
    }

    public static javax.swing.JToolBar createToolBar(boolean floatable, Object[] items) {
        javax.swing.JToolBar bar = new javax.swing.JToolBar();
        bar.setFloatable(floatable);
        bar.setRollover(true);
        for (int i = 0; items != null && i < items.length; i++) {
            Object item = items[i];
            if ("-".equals(item))
                bar.addSeparator();
            else if (item instanceof Action)
                bar.add(createToolBarButton((Action)item));
            else if (item != null)
                bar.add((Component)item);
        }
        return bar;
    }

    /** The component inside a panel with an empty border of the given widths. */
    public static JComponent borderComponent(Component c, int top, int left, int bottom, int right) {
        JPanel panel = new JPanel(new java.awt.BorderLayout());
        panel.setBorder(javax.swing.BorderFactory.createEmptyBorder(top, left, bottom, right));
        panel.add(c);
        return panel;
    }

    /** Whether the list model holds the item (by equals). */
    public static boolean contains(javax.swing.ListModel model, Object item) {
        for (int i = 0; i < model.getSize(); i++)
            if (item == null ? model.getElementAt(i) == null : item.equals(model.getElementAt(i)))
                return true;
        return false;
    }

    /**
     * A row of buttons for the actions, centered or (center false) aligned right.
     */
    public static JPanel createButtonPanel(boolean center, Action[] actions) {
        JPanel panel = createButtonPanel(6, 0, center ? FlowLayout.CENTER : FlowLayout.RIGHT);
        for (int i = 0; i < actions.length; i++)
            panel.add(createButton(actions[i]));
        return panel;
    }

    /**
     * A panel of buttons for the actions, in a row (orientation SwingConstants.HORIZONTAL) or a
     * column, with gap pixels between them, placed by alignment (SwingConstants CENTER, LEFT,
     * RIGHT) and, when equalSize, all as big as the biggest.
     */
    public static JPanel createButtonPanel(int orientation, int alignment, int gap, boolean equalSize, Action[] actions) {
        ButtonPane bar = createButtonBar(orientation, gap, equalSize, null, actions);
        JPanel panel = new JPanel(new FlowLayout(alignment == SwingConstants.LEFT ? FlowLayout.LEFT
                : alignment == SwingConstants.RIGHT ? FlowLayout.RIGHT : FlowLayout.CENTER, 0, 0));
        panel.add(bar);
        panel.setMaximumSize(new Dimension(Short.MAX_VALUE, panel.getPreferredSize().height));
        return panel;
    }

    /**
     * An empty panel for buttons, laid out in a row with the given gaps and FlowLayout alignment.
     */
    public static JPanel createButtonPanel(int hgap, int vgap, int alignment) {
        return new JPanel(new FlowLayout(alignment, hgap, vgap));
    }

    // Panels and boxes

    /** An empty combo box model, shared (nothing can be added to it). */
    public static final javax.swing.ComboBoxModel emptyComboBoxModel = new javax.swing.DefaultComboBoxModel() {
        public void addElement(Object o) {
            throw new UnsupportedOperationException();
        }
        public void insertElementAt(Object o, int index) {
            throw new UnsupportedOperationException();
        }
    };

    /** A panel laying its children out from left to right. */
    public static JPanel createHorizontalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        return panel;
    }

    /** A panel laying its children out from top to bottom. */
    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    public static Box createBox(int orientation, int gap, Component[] components) {
        return createBox(orientation, gap, SwingConstants.CENTER, components);
    }

    /**
     * A box (SwingConstants.HORIZONTAL or VERTICAL) of the components with gap pixels between
     * them. alignment (SwingConstants CENTER, TOP / LEFT, BOTTOM / RIGHT) places the components
     * across the box.
     */
    public static Box createBox(int orientation, int gap, int alignment, Component[] components) {
        boolean horizontal = orientation == SwingConstants.HORIZONTAL;
        Box box = horizontal ? Box.createHorizontalBox() : Box.createVerticalBox();
        float align = alignment == SwingConstants.TOP || alignment == SwingConstants.LEFT ? 0f
                : alignment == SwingConstants.BOTTOM || alignment == SwingConstants.RIGHT ? 1f : 0.5f;
        for (int i = 0; i < components.length; i++) {
            if (i > 0 && gap > 0)
                box.add(horizontal ? Box.createHorizontalStrut(gap) : Box.createVerticalStrut(gap));
            Component c = components[i];
            if (c instanceof JComponent) {
                if (horizontal)
                    ((JComponent)c).setAlignmentY(align);
                else
                    ((JComponent)c).setAlignmentX(align);
            }
            box.add(c);
        }
        return box;
    }

    /** A transparent panel keeping c at its preferred size in its middle. */
    public static JComponent center(Component c) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.add(c);
        return panel;
    }

    /** A box keeping c in the middle horizontally. */
    public static JComponent centerHorizontally(Component c) {
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(c);
        box.add(Box.createHorizontalGlue());
        return box;
    }

    // Trees and tables

    /** Expands every node of the tree. */
    public static void expandAll(JTree tree) {
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
    }

    /** Expands the node of the path and every node below it. */
    public static void expandAll(JTree tree, TreePath path) {
        tree.expandPath(path);
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object child = model.getChild(node, i);
            if (!model.isLeaf(child))
                expandAll(tree, path.pathByAddingChild(child));
        }
    }

    /** Collapses the node of the path and every node below it. */
    public static void collapseAll(JTree tree, TreePath path) {
        TreeModel model = tree.getModel();
        Object node = path.getLastPathComponent();
        for (int i = 0; i < model.getChildCount(node); i++) {
            Object child = model.getChild(node, i);
            if (!model.isLeaf(child))
                collapseAll(tree, path.pathByAddingChild(child));
        }
        tree.collapsePath(path);
    }

    /** A table model with the columns of the given one and no rows. */
    public static TableModel createEmptyTableModel(final TableModel model) {
        return new AbstractTableModel() {
            public int getRowCount() {
                return 0;
            }
            public int getColumnCount() {
                return model.getColumnCount();
            }
            public String getColumnName(int column) {
                return model.getColumnName(column);
            }
            public Class getColumnClass(int column) {
                return model.getColumnClass(column);
            }
            public Object getValueAt(int row, int column) {
                return null;
            }
        };
    }

    // Menus

    /**
     * A menu bar of the items: menus or other components, Object arrays for menus (the menu's
     * name first, then its items); "-" is a glue that puts the following menus at the right end.
     */
    public static JMenuBar createMenuBar(Object[] items) {
        JMenuBar bar = new JMenuBar();
        for (int i = 0; i < items.length; i++) {
            Object item = items[i];
            if ("-".equals(item))
                bar.add(Box.createHorizontalGlue());
            else if (item instanceof Object[])
                bar.add(createMenu((String)((Object[])item)[0], java.util.Arrays.copyOfRange((Object[])item, 1, ((Object[])item).length)));
            else if (item instanceof Action)
                bar.add(createMenuItem((Action)item));
            else
                bar.add((Component)item);
        }
        return bar;
    }

    /**
     * A menu of the items: Actions (a menu item is made for each), menu items or other
     * components; "-" is a separator.
     */
    public static JMenu createMenu(String text, Object[] items) {
        JMenu menu = new JMenu();
        setText(menu, text);
        for (int i = 0; i < items.length; i++) {
            Object item = items[i];
            if ("-".equals(item))
                menu.addSeparator();
            else if (item instanceof Action)
                menu.add(createMenuItem((Action)item));
            else
                menu.add((Component)item);
        }
        return menu;
    }

    /**
     * A popup menu of the items: Actions, menu items or other components, "-" separators, and
     * Object arrays for submenus (the submenu's name first, then its items).
     */
    public static JPopupMenu createPopupMenu(Object[] items) {
        JPopupMenu menu = new JPopupMenu();
        for (int i = 0; i < items.length; i++) {
            Object item = items[i];
            if ("-".equals(item))
                menu.addSeparator();
            else if (item instanceof Object[]) {
                Object[] sub = (Object[])item;
                Object[] subItems = new Object[sub.length - 1];
                System.arraycopy(sub, 1, subItems, 0, subItems.length);
                menu.add(createMenu((String)sub[0], subItems));
            } else if (item instanceof Action)
                menu.add(createMenuItem((Action)item));
            else
                menu.add((Component)item);
        }
        return menu;
    }

    private static JMenuItem createMenuItem(Action action) {
        JMenuItem item = new JMenuItem(action);
        String name = (String)action.getValue(Action.NAME);
        if (name != null && name.indexOf('&') != -1)
            setText(item, name);
        Object icon = action.getValue(MENU_ITEM_ICON);
        if (icon != null)
            item.setIcon((Icon)icon);
        return item;
    }

    // Window placement

    /** The part of the screen of w that windows may use (without task bars). */
    private static Rectangle getUsableScreenBounds(Window w) {
        GraphicsConfiguration gc = w != null ? w.getGraphicsConfiguration()
                : GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        Rectangle bounds = gc.getBounds();
        Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
                bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
    }

    public static void centerOnScreen(Window w) {
        Rectangle screen = getUsableScreenBounds(w);
        Dimension size = w.getSize();
        w.setLocation(screen.x + (screen.width - size.width) / 2, screen.y + (screen.height - size.height) / 2);
    }

    /**
     * Centers w over the component c (over the screen when c is null or not shown) and keeps it
     * on the screen.
     */
    public static void centerOn(Window w, Component c) {
        if (c == null || !c.isShowing()) {
            centerOnScreen(w);
            return;
        }
        Point p = c.getLocationOnScreen();
        Dimension size = w.getSize();
        w.setLocation(p.x + (c.getWidth() - size.width) / 2, p.y + (c.getHeight() - size.height) / 2);
        adjustOnScreen(w);
    }

    /**
     * Moves w, and shrinks it when it is too big, so that it lies wholly on the usable screen.
     */
    public static void adjustOnScreen(Window w) {
        Rectangle screen = getUsableScreenBounds(w);
        Rectangle r = w.getBounds();
        r.width = Math.min(r.width, screen.width);
        r.height = Math.min(r.height, screen.height);
        r.x = Math.max(screen.x, Math.min(r.x, screen.x + screen.width - r.width));
        r.y = Math.max(screen.y, Math.min(r.y, screen.y + screen.height - r.height));
        w.setBounds(r);
    }

    /**
     * Puts w in a corner of the usable screen; corner is SwingConstants.NORTH_EAST,
     * SOUTH_EAST, SOUTH_WEST or NORTH_WEST.
     */
    public static void toScreenCorner(Window w, int corner) {
        Rectangle screen = getUsableScreenBounds(w);
        Dimension size = w.getSize();
        boolean east = corner == SwingConstants.NORTH_EAST || corner == SwingConstants.SOUTH_EAST;
        boolean south = corner == SwingConstants.SOUTH_EAST || corner == SwingConstants.SOUTH_WEST;
        w.setLocation(east ? screen.x + screen.width - size.width : screen.x,
                south ? screen.y + screen.height - size.height : screen.y);
    }

    /** Makes f cover the whole usable screen. */
    public static void maximize(Frame f) {
        f.setBounds(getUsableScreenBounds(f));
        if (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH))
            f.setExtendedState(f.getExtendedState() | Frame.MAXIMIZED_BOTH);
    }

    /** Makes f as wide as the usable screen, keeping its height. */
    public static void maximizeHorizontally(Frame f) {
        if ((f.getExtendedState() & Frame.MAXIMIZED_BOTH) != 0)
            f.setExtendedState(f.getExtendedState() & ~Frame.MAXIMIZED_BOTH);
        Rectangle screen = getUsableScreenBounds(f);
        f.setBounds(screen.x, f.getY(), screen.width, f.getHeight());
        if (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_HORIZ))
            f.setExtendedState(f.getExtendedState() | Frame.MAXIMIZED_HORIZ);
    }
}
