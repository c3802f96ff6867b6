/*
 * Lets the user browse the sorted module and function tree from FunctionManager and choose a
 * function to insert. The left side holds the tree. The right side has tabs for an HTML
 * declaration and documentation view and for a source preview. A tree selection listener calls
 * selectionChanged to refresh those views. The Insert button and a double-click both run
 * selectFunction, which passes only function leaves to the inherited select. setSelectedFunction
 * lets callers preselect a function by building its root, module, function path.
 */
package designer.parts;

import designer.db.DBContext;
import designer.functions.FunctionInfo;
import designer.functions.FunctionManager;
import designer.functions.ModuleInfo;
import designer.gui.Borders;
import designer.select.SelectionFrame;
import designer.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import torn.acl.ACLTree;
import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.DottedBar;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.TreeSorter;
import torn.util.GenericTreeSelectionListener;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Ramka do wybierania funkcji.
 */
public class SelectFunctionFrame extends SelectionFrame implements SwingConstants {

    /**
     * The actions call selectFunction and close through their name strings, so renaming either
     * method silently breaks the buttons.
     */
    private Action action_selectFunction = new GenericAction("&Wstaw",
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("basic/ok.gif")),
            new MethodInvocation(this, "selectFunction"));
    private Action action_cancel = new GenericAction("&Anuluj",
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("basic/cancel.gif")),
            new MethodInvocation(this, "close"));

    /**
     * Stała reprezentująca "wszystkie moduły".
     */
    private final static Object ALL_MODULES = "Wszystkie modu\u0142y";
    
    /** 
     * Drzewo z wszystkimi funkcjami.
     */
    private final JTree functionTree;

    /**
     * Both panes render HTML and are filled by selectionChanged; the source preview shows raw
     * text.
     */
    private final JEditorPane declaration = new JEditorPane("text/html", "");
    private final JEditorPane documentation = new JEditorPane("text/html", "");
    private final SourcePreviewPane sourcePreviewPane = new SourcePreviewPane();

    private static final Color textPaneBackground = new Color(255, 255, 204);

    /**
     * Konstruktor.
     */
    public SelectFunctionFrame(DBContext context) {
        super("Funkcje");
        // Wrapping the manager's model in a TreeSorter means the tree shows sorted nodes.
        // setSelectedFunction gets its root from this sorted model.
        functionTree = new ACLTree(new TreeSorter(FunctionManager.getFunctionManager(context).getFunctionTreeModel()));
        setupFrame();
    }


    private void setupFrame() {
        declaration.setBackground(textPaneBackground);
        documentation.setBackground(textPaneBackground);

        // The listener calls selectionChanged by name, so that method must keep its name.
        functionTree.getSelectionModel().addTreeSelectionListener(
                new GenericTreeSelectionListener(this, "selectionChanged"));
        functionTree.setShowsRootHandles(true);
        // With the root hidden but root handles shown, modules appear as expandable top-level
        // nodes.
        functionTree.setRootVisible(false);
        functionTree.setBorder(Borders.empty2Pixels);
        // Module nodes get the module icon and function nodes the function icon. Other nodes keep
        // the default icon.
        functionTree.setCellRenderer(new DefaultTreeCellRenderer() {
            private final Icon functionIcon = ResourceManager.getIcon("bullets/function.gif");
            private final Icon moduleIcon = ResourceManager.getIcon("bullets/module.gif");


            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
                // The superclass call sets text, colours and the default icon, so setIcon must
                // come after it to override the icon.
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                if (value instanceof ModuleInfo) {
                    setIcon(moduleIcon);
                } else if (value instanceof FunctionInfo) {
                    setIcon(functionIcon);
                }
                return this;
            }
        });

        Box functionTreePanel = GUIUtils.createBox(BoxLayout.Y_AXIS, 0, new Component[]{GUIUtils.centerHorizontally(new JLabel("Funkcje")),
        Box.createVerticalStrut(2),
        new JScrollPane(functionTree)});

        JTabbedPane rightPart = new JTabbedPane();
        rightPart.addTab("Opis", createDescriptionPane());
        rightPart.addTab("\u0179r\u00f3d\u0142o", sourcePreviewPane);

        JSplitPane panel = Utils.createHorizontalSplit(functionTreePanel, rightPart, 0.4f);

        ButtonPane buttons = GUIUtils.createButtonBar(true, new Object[]{action_selectFunction, action_cancel});
        buttons.setAllButtonsHaveEqualSize(true);
        buttons.setBorder(Borders.empty6Pixels);

        setContentPane(Utils.centerSouthPane(panel, buttons));
        // pack sizes the window from the overridden getPreferredSize, 800 by 600. That size must
        // be known before centering.
        pack();
        GUIUtils.centerOnScreen(this);

        // podwójne kliknięcie w drzewo jest równoważne kliknięciu Wstaw
        Utils.onDoubleClick(functionTree, action_selectFunction);
    }


    /**
     * Puts the title between two dotted bars. The maximum height is pinned to the preferred height
     * so a vertical layout never stretches the header, while the width stays unbounded.
     */
    private Component createHeader(String title) {
        JLabel label = new JLabel(title);
        DottedBar bar1 = new DottedBar(1, new Insets(2, 2, 2, 6));
        DottedBar bar2 = new DottedBar(1, new Insets(2, 6, 2, 2));
        label.setForeground(Color.black);

        JPanel panel = GUIUtils.createHorizontalPanel();
        panel.add(bar1);
        panel.add(label);
        panel.add(bar2);
        panel.setMaximumSize(new Dimension(
        Integer.MAX_VALUE, (int) panel.getPreferredSize().getHeight()));

        return panel;
    }


    private Component createDescriptionPane() {
        declaration.setEditable(false);
        declaration.setBorder(Borders.empty2Pixels);
        documentation.setEditable(false);
        documentation.setBorder(Borders.empty2Pixels);

        JScrollPane declarationPane = new JScrollPane(declaration);
        JScrollPane documentationPane = new JScrollPane(documentation);

        // Preferred heights of 100 and 400 give the documentation the larger share. Unbounded
        // maximums let both panes grow with the window.
        declarationPane.setPreferredSize(new Dimension(300, 100));
        declarationPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        documentationPane.setPreferredSize(new Dimension(300, 400));
        documentationPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

        JPanel panel = GUIUtils.createVerticalPanel();
        panel.add(createHeader("Deklaracja"));
        panel.add(Utils.createRigidVerticalStrut(2));
        panel.add(declarationPane);
        panel.add(Utils.createRigidVerticalStrut(4));
        panel.add(createHeader("Dokumentacja"));
        panel.add(Utils.createRigidVerticalStrut(2));
        panel.add(documentationPane);

        panel.setBorder(Borders.empty4Pixels);
        return panel;
    }


    /**
     * Does nothing when nothing is selected or when a module node is selected; only FunctionInfo
     * leaves reach select.
     */
    public void selectFunction() {
        TreePath selectedPath = functionTree.getSelectionPath();
        if (selectedPath != null) {
            if (selectedPath.getLastPathComponent() instanceof FunctionInfo) {
                select(selectedPath.getLastPathComponent());
            }
        }
    }


    /**
     * Zaznacza w drzewie podaną funkcję.
     */
    public void setSelectedFunction(FunctionInfo functionInfo) {
        // Assumes the tree is exactly three levels deep: root, then module, then function. Setting
        // the path fires the selection listener, which fills the panes and scrolls to the node.
        TreePath functionPath = new TreePath(new Object[]{
                        functionTree.getModel().getRoot(),
                        functionInfo.getModule(),
                        functionInfo});
        functionTree.setSelectionPath(functionPath);
    }


    /**
     * Zwraca preferowany rozmiar okna.
     */
    public Dimension getPreferredSize() {
        // Fixed size, which pack uses when the frame is set up.
        return new Dimension(800, 600);
    }


    /**
     * Any selected node that is not a FunctionInfo is cast to ModuleInfo, so the tree must hold
     * only those two node types below the root. The caret is reset to 0 so each view starts at the
     * top.
     */
    public void selectionChanged() {
        TreePath selectedPath = functionTree.getSelectionPath();
        if (selectedPath != null) {
            if (selectedPath.getLastPathComponent() instanceof FunctionInfo) {
                FunctionInfo f = (FunctionInfo) selectedPath.getLastPathComponent();
                declaration.setText(f.getDeclarationAsHTML());
                declaration.setCaretPosition(0);
                documentation.setText(notnull(f.getDocumentationAsHTML()));
                documentation.setCaretPosition(0);
                sourcePreviewPane.setText(notnull(f.getSource()));
            } else {
                ModuleInfo m = (ModuleInfo) selectedPath.getLastPathComponent();
                declaration.setText(m.getDeclarationAsHTML());
                declaration.setCaretPosition(0);
                documentation.setText(m.getDocumentationAsHTML());
                documentation.setCaretPosition(0);
                sourcePreviewPane.setText(notnull(m.getSource()));
            }
            functionTree.scrollPathToVisible(selectedPath);
        }
    }


    /**
     * Turns null into an empty string so the panes are cleared rather than given null.
     */
    private static String notnull(String t) {
        return t == null ? "" : t;
    }

}
