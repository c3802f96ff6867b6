/* Stand-in for torn.editor.syntax.customize.SyntaxHighlightingCustomizer of the torn library (the
   maker's own, served nowhere), written from the designer's calls. */
package torn.editor.syntax.customize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.Tokenizer;

/**
 * Edits the styles of a style context: a list of styles (shown by their StyleDescriptionAttribute),
 * colour buttons and bold/italic/underline boxes for the chosen style, "Dziedzicz" to drop the
 * style's own attributes, and a preview of sample text tokenized with the context's styles.
 */
public class SyntaxHighlightingCustomizer extends JPanel {
    /** Style attribute holding the description shown for a style. */
    public static final Object StyleDescriptionAttribute = "StyleDescription";

    private final StyleContext styleContext;
    private final JList styleList = new JList();
    private final JEditorPane preview = new JEditorPane();
    private final JScrollPane previewScroll = new JScrollPane(preview);
    private final JCheckBox bold = new JCheckBox("Pogrubienie");
    private final JCheckBox italic = new JCheckBox("Kursywa");
    private final JCheckBox underline = new JCheckBox("Podkre\u015blenie");
    private boolean updating;

    public SyntaxHighlightingCustomizer(StyleContext styleContext, Tokenizer tokenizer) {
        super(new BorderLayout(4, 4));
        this.styleContext = styleContext;
        preview.setEditorKit(new SyntaxEditorKit());
        preview.setDocument(new SyntaxDocument(styleContext, tokenizer));
        preview.setEditable(false);
        styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        styleList.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus) {
                Object description = SyntaxHighlightingCustomizer.this.styleContext.getStyle((String) value).getAttribute(StyleDescriptionAttribute);
                return super.getListCellRendererComponent(list, description != null ? description : value, index, selected, focus);
            }
        });
        styleList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                showStyle();
            }
        });
        JPanel controls = new JPanel(new GridLayout(2, 3));
        controls.add(colorButton("Kolor", StyleConstants.Foreground));
        controls.add(colorButton("T\u0142o", StyleConstants.Background));
        controls.add(flag(bold, StyleConstants.Bold));
        controls.add(flag(italic, StyleConstants.Italic));
        controls.add(flag(underline, StyleConstants.Underline));
        JButton inherit = new JButton("Dziedzicz");
        inherit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Style style = selectedStyle();
                if (style != null)
                    style.removeAttributes(java.util.Collections.enumeration(java.util.Arrays.asList(new Object[] {
                            StyleConstants.Foreground, StyleConstants.Background, StyleConstants.Bold,
                            StyleConstants.Italic, StyleConstants.Underline})));
            }
        });
        controls.add(inherit);
        add(new JScrollPane(styleList), BorderLayout.WEST);
        add(controls, BorderLayout.NORTH);
        add(previewScroll, BorderLayout.CENTER);
    }

    private JButton colorButton(final String label, final Object attribute) {
        JButton button = new JButton(label);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Style style = selectedStyle();
                if (style == null)
                    return;
                Color color = JColorChooser.showDialog(SyntaxHighlightingCustomizer.this, label, (Color) style.getAttribute(attribute));
                if (color != null)
                    style.addAttribute(attribute, color);
            }
        });
        return button;
    }

    private JCheckBox flag(final JCheckBox box, final Object attribute) {
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Style style = selectedStyle();
                if (style != null && !updating)
                    style.addAttribute(attribute, Boolean.valueOf(box.isSelected()));
            }
        });
        return box;
    }

    private Style selectedStyle() {
        Object name = styleList.getSelectedValue();
        return name == null ? null : styleContext.getStyle((String) name);
    }

    private void showStyle() {
        Style style = selectedStyle();
        updating = true;
        bold.setSelected(style != null && StyleConstants.isBold(style));
        italic.setSelected(style != null && StyleConstants.isItalic(style));
        underline.setSelected(style != null && StyleConstants.isUnderline(style));
        updating = false;
    }

    /**
     * The styles offered, in order; names not in the style context are left out. A change of one
     * of them (a loaded schema, a cancelled edit) shows at once in the boxes.
     */
    public void setStyleNames(String[] names) {
        java.util.Vector present = new java.util.Vector();
        ChangeListener shower = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                showStyle();
            }
        };
        for (int i = 0; i < names.length; i++)
            if (styleContext.getStyle(names[i]) != null) {
                present.add(names[i]);
                styleContext.getStyle(names[i]).addChangeListener(shower);
            }
        styleList.setListData(present);
        if (!present.isEmpty())
            styleList.setSelectedIndex(0);
    }

    public void setPreviewText(String text) {
        preview.setText(text);
        preview.setCaretPosition(0);
    }

    public void setPreviewVisibleRowCount(int rows) {
        int height = preview.getFontMetrics(styleContext.getFont(styleContext.getStyle(StyleContext.DEFAULT_STYLE))).getHeight();
        previewScroll.setPreferredSize(new java.awt.Dimension(400, rows * height + 6));
    }

    public void setPreviewForeground(Color color) {
        preview.setForeground(color);
    }

    public Color getPreviewForeground() {
        return preview.getForeground();
    }

    public void setPreviewBackground(Color color) {
        preview.setBackground(color);
    }

    public Color getPreviewBackground() {
        return preview.getBackground();
    }

    /** Sets the font family of the "Common" style, which the other styles inherit. */
    public void setPreviewFontFamily(String family) {
        Style common = styleContext.getStyle("Common");
        if (common != null && family != null)
            common.addAttribute(StyleConstants.FontFamily, family);
    }

    public void setPreviewFontSize(int size) {
        Style common = styleContext.getStyle("Common");
        if (common != null && size > 0)
            common.addAttribute(StyleConstants.FontSize, Integer.valueOf(size));
    }
}
