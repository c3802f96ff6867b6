/* Stand-in for torn.gui.form.StandardForm of the torn library (the maker's own, served nowhere),
   written from the designer's calls. */
package torn.gui.form;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import torn.bo.Entity;
import torn.plug.DataSource;
import torn.util.NumberRange;

/**
 * A form of labelled controls, one row each: text fields (strings, numbers, dates), text areas,
 * check boxes (yes / no), combo boxes (one of a list, with an optional component beside) and
 * lists (several of a list). An empty text reads as null. The class also keeps the default
 * properties that every form reads when it builds its controls.
 *
 * Flags of the add methods: READ_ONLY (32) makes a text control uneditable; the other bits only
 * concern the looks of the original and are ignored.
 */
public class StandardForm extends JPanel implements Form {
    /** Boolean: text controls select their whole text when they get the focus. */
    public static final String SELECT_ALL_WHEN_FOCUSED = "selectAllWhenFocused";
    /** Boolean: numeric controls align their text to the right. */
    public static final String RIGHT_ALIGNED_NUMERIC_CONTROLS = "rightAlignedNumericControls";
    /** ControlStyle applied to every text field the form creates. */
    public static final String TEXT_FIELD_CONTROL_STYLE = "textFieldControlStyle";
    /** Integer: preferred width in pixels of date controls. */
    public static final String SIMPLE_DATE_CONTROL_PREFERRED_WIDTH = "simpleDateControlPreferredWidth";

    private static final HashMap defaultProperties = new HashMap();

    /** The flag of an uneditable text control. */
    public static final int READ_ONLY = 32;

    private final JPanel grid = new JPanel(new GridBagLayout());
    private final LinkedHashMap fields = new LinkedHashMap();
    private final ArrayList listeners = new ArrayList();
    private LinkedHashMap accepted;
    private Object defaultField;
    private ActionListener hyperlink;
    private int programmatic;
    private int userChoice;
    private int rows;

    public StandardForm() {
        super(new BorderLayout());
        grid.setOpaque(false);
        add(grid, BorderLayout.NORTH);
    }

    /** A form whose label / control pairs the layout places (e.g. a FlowFormLayout puts them in a row). */
    public StandardForm(java.awt.LayoutManager layout) {
        this();
        grid.setLayout(layout);
    }

    public static void setDefaultProperty(Object key, Object value) {
        defaultProperties.put(key, value);
    }

    public static Object getDefaultProperty(Object key) {
        return defaultProperties.get(key);
    }

    // Adding fields

    public void addBevelSeparator() {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(4, 0, 4, 0);
        grid.add(new JSeparator(), c);
    }

    /** The label of the next field added calls the listener when clicked. */
    public void createLabelAsHyperlink(ActionListener listener) {
        hyperlink = listener;
    }

    public void addStringField(Object fieldId, String label) {
        addStringField(fieldId, label, 0);
    }

    public void addStringField(Object fieldId, String label, int flags) {
        add(new TextField(fieldId, label, new JTextField(20), flags, null, null, null), null);
    }

    public void addTextAreaField(Object fieldId, String label, int rowCount, int flags) {
        JTextArea area = new JTextArea(rowCount, 30);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        add(new TextField(fieldId, label, area, flags, null, null, null), null);
    }

    /** A text field holding a number of the class (Integer, Long, Double...), within the range if one is given. */
    public void addNumericField(Object fieldId, String label, Class numberClass, NumberRange range, int flags) {
        JTextField field = new JTextField(10);
        if (!Boolean.FALSE.equals(getDefaultProperty(RIGHT_ALIGNED_NUMERIC_CONTROLS)))
            field.setHorizontalAlignment(SwingConstants.RIGHT);
        add(new TextField(fieldId, label, field, flags, numberClass, range, null), null);
    }

    /** A text field holding a date written in the format. */
    public void addSimpleDateField(Object fieldId, String label, DateFormat format, int flags) {
        JTextField field = new JTextField(12);
        Object width = getDefaultProperty(SIMPLE_DATE_CONTROL_PREFERRED_WIDTH);
        if (width instanceof Integer)
            field.setPreferredSize(new Dimension(((Integer)width).intValue(), field.getPreferredSize().height));
        add(new TextField(fieldId, label, field, flags, null, null, format), null);
    }

    /** A check box holding a Boolean (null shows unchecked). */
    public void addYesNoField(Object fieldId, String label) {
        final JCheckBox box = new JCheckBox();
        box.setOpaque(false);
        Field field = new Field(fieldId, label, box) {
            public Object getContentsImpl() {
                return Boolean.valueOf(box.isSelected());
            }
            public void setContentsImpl(Object value) {
                box.setSelected(Boolean.TRUE.equals(value));
            }
        };
        box.addActionListener(field);
        add(field, null);
    }

    /**
     * A combo box of the model's items, with the component (a button, for example) beside it.
     * Only a choice in the combo box itself is the user's change (not a change of the model's
     * items, which may change its selected item too).
     */
    public void addChoiceField(Object fieldId, String label, final ComboBoxModel model, Component beside, int flags) {
        final JComboBox combo = new JComboBox(model) {
            public void setSelectedItem(Object item) {
                userChoice++;
                try {
                    super.setSelectedItem(item);
                } finally {
                    userChoice--;
                }
            }
        };
        Field field = new Field(fieldId, label, combo) {
            public Object getContentsImpl() {
                return combo.getModel().getSelectedItem();
            }
            public void setContentsImpl(Object value) {
                combo.getModel().setSelectedItem(value);
                combo.repaint();
            }
            void dispose() {
                combo.setModel(new DefaultComboBoxModel());
            }
        };
        combo.addActionListener(e -> {
            if (userChoice > 0)
                field.actionPerformed(e);
        });
        add(field, beside);
    }

    public void addChoiceField(Object fieldId, String label, ComboBoxModel model) {
        addChoiceField(fieldId, label, model, null, 0);
    }

    /** A list of the model's items of which several may be selected; the value is the list of the selected ones. */
    public void addMultipleChoiceField(Object fieldId, String label, ListModel model, int visibleRows, int flags) {
        final JList list = new JList(model);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setVisibleRowCount(visibleRows);
        Field field = new Field(fieldId, label, list) {
            public Object getContentsImpl() {
                return new ArrayList(list.getSelectedValuesList());
            }
            public void setContentsImpl(Object value) {
                list.clearSelection();
                Collection items = value == null ? Collections.EMPTY_LIST : (Collection)value;
                ListModel m = list.getModel();
                for (int i = 0; i < m.getSize(); i++)
                    for (Iterator it = items.iterator(); it.hasNext();)
                        if (same(m.getElementAt(i), it.next()))
                            list.addSelectionInterval(i, i);
            }
            void dispose() {
                list.setModel(new DefaultListModel());
            }
        };
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting())
                field.actionPerformed(null);
        });
        add(field, null);
    }

    /**
     * A tree of the model's nodes, one of which is chosen; the chosen node is handed to the
     * selection model (which may turn it into an item), and the model's item is the value.
     */
    public void addChoiceField(Object fieldId, String label, final torn.gui.ItemSelectionModel selection,
                               final javax.swing.tree.TreeModel model, int flags) {
        final javax.swing.JTree tree = new javax.swing.JTree(model);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setVisibleRowCount(8);
        tree.getSelectionModel().setSelectionMode(javax.swing.tree.TreeSelectionModel.SINGLE_TREE_SELECTION);
        Field field = new Field(fieldId, label, tree) {
            public Object getContentsImpl() {
                return selection.getSelectedItem();
            }
            public void setContentsImpl(Object value) {
                selection.setSelectedItem(value);
                tree.clearSelection();
                if (value instanceof Entity && model instanceof torn.bo.gui.GenericTreeModel)
                    try {
                        javax.swing.tree.TreePath path = ((torn.bo.gui.GenericTreeModel)model).getPathTo((Entity)value);
                        tree.setSelectionPath(path);
                        tree.scrollPathToVisible(path);
                    } catch (torn.bo.DBException e) {
                    }
            }
        };
        tree.addTreeSelectionListener(e -> {
            if (programmatic > 0)
                return;
            javax.swing.tree.TreePath path = tree.getSelectionPath();
            selection.setSelectedItem(path == null ? null : path.getLastPathComponent());
            field.actionPerformed(null);
        });
        add(field, null);
    }

    /**
     * Widths in pixels of the field's control: minimum, preferred and maximum (-1 keeps the
     * control's own); with a maximum the control no longer stretches across the form.
     */
    public void setControlWidthPreferences(Object fieldId, int min, int preferred, int max) {
        JComponent control = field(fieldId).control;
        Component cell = control.getParent() instanceof javax.swing.JViewport ? control.getParent().getParent() : control;
        JComponent c = (JComponent)cell;
        if (min != -1)
            c.setMinimumSize(new Dimension(min, c.getMinimumSize().height));
        if (preferred != -1)
            c.setPreferredSize(new Dimension(preferred, c.getPreferredSize().height));
        if (max != -1) {
            c.setMaximumSize(new Dimension(max, c.getMaximumSize().height));
            // A control that does not stretch keeps its preferred width where the form is narrow.
            if (min == -1)
                c.setMinimumSize(new Dimension(Math.min(c.getPreferredSize().width, max), c.getMinimumSize().height));
            GridBagLayout layout = (GridBagLayout)grid.getLayout();
            GridBagConstraints constraints = layout.getConstraints(cell);
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.WEST;
            layout.setConstraints(cell, constraints);
        }
        grid.revalidate();
    }

    public void addFieldValidator(Object fieldId, FieldValidator validator) {
        field(fieldId).validators.add(validator);
    }

    public void setDefaultField(Object fieldId) {
        defaultField = fieldId;
    }

    private void add(Field field, Component beside) {
        if (fields.containsKey(field.id))
            throw new IllegalArgumentException("Duplicate field " + field.id);
        fields.put(field.id, field);
        field.beside = beside;
        JLabel label = new JLabel(field.label);
        if (hyperlink != null) {
            final ActionListener listener = hyperlink;
            hyperlink = null;
            label.setText("<html><u>" + field.label + "</u></html>");
            label.setForeground(Color.blue);
            label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            label.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    listener.actionPerformed(new ActionEvent(StandardForm.this, ActionEvent.ACTION_PERFORMED, field.label));
                }
            });
        }
        field.labelComponent = label;
        boolean tall = field.control instanceof JTextArea || field.control instanceof JList
            || field.control instanceof javax.swing.JTree;
        Component control = tall ? new JScrollPane(field.control) : field.control;

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = rows++;
        c.insets = new Insets(2, 2, 2, 6);
        c.anchor = tall ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
        grid.add(label, c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = beside == null ? 2 : 1;
        c.insets = new Insets(2, 0, 2, 2);
        grid.add(control, c);
        if (beside != null) {
            c.gridx = 2;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            grid.add(beside, c);
        }
        FormEvent event = new FormEvent(this, field.id, false);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((FormListener)ls[i]).fieldAdded(event);
        revalidate();
    }

    // Form

    public JComponent getPane() {
        return this;
    }

    public Collection getFields() {
        return Collections.unmodifiableCollection(fields.keySet());
    }

    private Field field(Object fieldId) {
        Field field = (Field)fields.get(fieldId);
        if (field == null)
            throw new IllegalArgumentException("No field " + fieldId);
        return field;
    }

    public Object getField(Object fieldId) {
        return field(fieldId).get();
    }

    public void setField(Object fieldId, Object value) {
        set(field(fieldId), value, false);
    }

    public void setFieldAsUser(Object fieldId, Object value) {
        set(field(fieldId), value, true);
    }

    private void set(Field field, Object value, boolean user) {
        programmatic++;
        try {
            if (field.setMethod != null)
                field.setMethod.set(field, value);
            else
                field.setContentsImpl(value);
            field.last = field.getContentsImpl();
        } finally {
            programmatic--;
        }
        fireDataChanged(field.id, user);
    }

    public void clear() {
        for (Iterator it = fields.values().iterator(); it.hasNext();)
            set((Field)it.next(), null, false);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (Iterator it = fields.values().iterator(); it.hasNext();) {
            Field field = (Field)it.next();
            field.control.setEnabled(enabled);
            field.labelComponent.setEnabled(enabled);
            if (field.beside != null)
                field.beside.setEnabled(enabled);
        }
    }

    public void acceptContents() {
        accepted = new LinkedHashMap();
        for (Iterator it = fields.values().iterator(); it.hasNext();) {
            Field field = (Field)it.next();
            accepted.put(field.id, field.get());
        }
    }

    public void resetToAcceptedContents() {
        for (Iterator it = fields.values().iterator(); it.hasNext();) {
            Field field = (Field)it.next();
            set(field, accepted == null ? null : accepted.get(field.id), false);
        }
    }

    public void validateContents() throws FieldValidationException {
        for (Iterator it = fields.values().iterator(); it.hasNext();) {
            Field field = (Field)it.next();
            String problem = field.check();
            Object value = field.get();
            for (int i = 0; problem == null && i < field.validators.size(); i++)
                problem = ((FieldValidator)field.validators.get(i)).check(value);
            if (problem != null)
                throw new FieldValidationException("Pole \"" + field.label + "\" " + problem);
        }
    }

    public void focusDefaultField() {
        Object id = defaultField != null ? defaultField : fields.isEmpty() ? null : fields.keySet().iterator().next();
        if (id != null)
            field(id).control.requestFocusInWindow();
    }

    public void addFormListener(FormListener listener) {
        listeners.add(listener);
    }

    public void setFieldSetMethod(Object fieldId, FieldSetMethod method) {
        field(fieldId).setMethod = method;
    }

    public void setFieldGetMethod(Object fieldId, FieldGetMethod method) {
        field(fieldId).getMethod = method;
    }

    /** Sets the fields the source has. */
    public void importData(DataSource source) {
        Collection present = source.getFields();
        for (Iterator it = new ArrayList(fields.keySet()).iterator(); it.hasNext();) {
            Object id = it.next();
            if (present.contains(id))
                setField(id, source.getField(id));
        }
    }

    /** Lets go of the models of combo boxes and lists (they are often shared). */
    public void dispose() {
        for (Iterator it = fields.values().iterator(); it.hasNext();)
            ((Field)it.next()).dispose();
    }

    private void fireDataChanged(Object fieldId, boolean user) {
        FormEvent event = new FormEvent(this, fieldId, user);
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++)
            ((FormListener)ls[i]).dataChanged(event);
    }

    /** Entities of one container with equal keys are the same item. */
    static boolean same(Object a, Object b) {
        if (a instanceof Entity && b instanceof Entity)
            return ((Entity)a).getContainer() == ((Entity)b).getContainer() && ((Entity)a).getKey().equals(((Entity)b).getKey());
        return a == null ? b == null : a.equals(b);
    }

    /** A field: its control, and what the form keeps of it. A change of the control by the user is told to the listeners. */
    abstract class Field implements FormField, ActionListener {
        final Object id;
        final String label;
        final JComponent control;
        final ArrayList validators = new ArrayList();
        Component beside;
        JLabel labelComponent;
        FieldSetMethod setMethod;
        FieldGetMethod getMethod;
        /** The contents last set or told, to tell real changes from repeated events. */
        Object last;

        Field(Object id, String label, JComponent control) {
            this.id = id;
            this.label = label;
            this.control = control;
        }

        Object get() {
            return getMethod != null ? getMethod.get(this) : getContentsImpl();
        }

        /** What is wrong with the control's contents, or null. */
        String check() {
            return null;
        }

        void dispose() {
        }

        public void actionPerformed(ActionEvent e) {
            if (programmatic > 0)
                return;
            Object now = getContentsImpl();
            if (same(now, last))
                return;
            last = now;
            fireDataChanged(id, true);
        }
    }

    /** A text field or area holding a string, a number of a class or a date of a format. */
    class TextField extends Field implements DocumentListener {
        private final JTextComponent text;
        private final Class numberClass;
        private final NumberRange range;
        private final DateFormat format;

        TextField(Object id, String label, JTextComponent text, int flags, Class numberClass, NumberRange range, DateFormat format) {
            super(id, label, text);
            this.text = text;
            this.numberClass = numberClass;
            this.range = range;
            this.format = format;
            if ((flags & READ_ONLY) != 0)
                text.setEditable(false);
            Object style = getDefaultProperty(TEXT_FIELD_CONTROL_STYLE);
            if (style instanceof ControlStyle && text instanceof JTextField)
                ((ControlStyle)style).setupComponent(text, flags);
            if (Boolean.TRUE.equals(getDefaultProperty(SELECT_ALL_WHEN_FOCUSED)) && text instanceof JTextField)
                text.addFocusListener(new FocusAdapter() {
                    public void focusGained(FocusEvent e) {
                        text.selectAll();
                    }
                });
            text.getDocument().addDocumentListener(this);
        }

        public Object getContentsImpl() {
            try {
                return parse();
            } catch (Exception e) {
                return null;
            }
        }

        private Object parse() throws ParseException {
            String s = text.getText();
            if (numberClass == null && format == null)
                return s.length() == 0 ? null : s;
            s = s.trim();
            if (s.length() == 0)
                return null;
            if (format != null)
                return format.parse(s);
            BigDecimal n = new BigDecimal(s);
            if (numberClass == Integer.class)
                return Integer.valueOf(n.intValueExact());
            if (numberClass == Long.class)
                return Long.valueOf(n.longValueExact());
            if (numberClass == Short.class)
                return Short.valueOf(n.shortValueExact());
            if (numberClass == Double.class)
                return Double.valueOf(n.doubleValue());
            if (numberClass == Float.class)
                return Float.valueOf(n.floatValue());
            return n;
        }

        String check() {
            try {
                Object value = parse();
                if (range != null && value != null && !range.contains((Number)value))
                    return "musi by\u0107 w zakresie " + range;
                return null;
            } catch (Exception e) {
                return format != null ? "nie zawiera poprawnej daty" : "nie zawiera poprawnej liczby";
            }
        }

        public void setContentsImpl(Object value) {
            text.setText(value == null ? "" : format != null && value instanceof java.util.Date ? format.format(value) : value.toString());
            text.setCaretPosition(0);
        }

        public void insertUpdate(DocumentEvent e) {
            actionPerformed(null);
        }

        public void removeUpdate(DocumentEvent e) {
            actionPerformed(null);
        }

        public void changedUpdate(DocumentEvent e) {
        }
    }
}
