/*
 * Builds the text-appearance preferences page: font family and size choosers, a chooser of
 * predefined schemas, default foreground and background color fields, and a syntax-highlighting
 * customizer whose preview uses a shared StyleContext. The font and color controls are registered
 * with addControl, and each also pushes its changes into the customizer's preview. Syntax styles
 * are not registered that way. Instead, a change listener on each style exports the whole
 * StyleContext into the "syntax" child of the preferences given to startEditing, and
 * loadSyntaxPreferences imports it back. A schema merges a preferences file from the classpath
 * into those preferences, then refreshes the styles and colors.
 */
package designer.customize;

import designer.editor.features.SyntaxHighlightingFeature;
import designer.util.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.gui.AbstractControlAdapters;
import torn.gui.ColorField;
import torn.gui.DataModels;
import torn.gui.GUIUtils;
import torn.prefs.Preferences;
import torn.prefs.PreferencesExchanger;
import torn.prefs.gui.AbstractPreferencesNodeEditor;
import torn.util.FileFormatException;
import torn.util.TextUtils;

public class TextPreferencesEditor extends AbstractPreferencesNodeEditor 
{
		/**
		 * Selects the style name list and the tokenizer variant; fixed at construction.
		 */
		private final boolean jPalio;
		
    /**
     * Styles edited through the customizer; both the source and the target of syntax export and
     * import.
     */
    private StyleContext previewStyleContext;
    private SyntaxHighlightingCustomizer customizer;

    private JPanel pane;
    
    private static final String[] palio_styleNames = new String[] 
    {
        "NormalText",
        "ObjectReference",
        "Parameter",
        "PalioFunction",
        "Comment",
        "TagMarker",
        "TagName",
        "AttributeName",
        "AttributeEquals",
        "AttributeValue",
        "Entity",
        "CharacterReference",
        "Selector",
        "PropertyName",
        "PropertyValue",
        "Script",
        "ScriptComment",
        "ScriptMarker",
        "Keyword",
        "Keyword2",
        "Operator",
        "Literal"
    };

    /**
     * Used when jPalio is true. It lacks the script, keyword, operator and literal styles of the
     * other list and adds PalioComment.
     */
    private static final String[] jpalio_styleNames = new String[] 
    {
        "NormalText",
        "ObjectReference",
        "Parameter",
        "PalioFunction",
        "PalioComment",
        "Comment",
        "TagMarker",
        "TagName",
        "AttributeName",
        "AttributeEquals",
        "AttributeValue",
        "Entity",
        "CharacterReference",
        "Selector",
        "PropertyName",
        "PropertyValue"
    };
    
    private ColorField foregroundChoice = new ColorField();
    private ColorField backgroundChoice = new ColorField();

    private JComboBox fontFamilyChooser;
    private NumericComboBox fontSizeChooser;

    /**
     * Preferences passed to startEditing. It is null before that call and during
     * loadSyntaxPreferences, and style changes are not exported while it is null.
     */
    private Preferences preferences;
        
    public TextPreferencesEditor(boolean jPalio)
    {
    		this.jPalio = jPalio;

        String[] styleNames = jPalio ? jpalio_styleNames : palio_styleNames;

        previewStyleContext = SyntaxHighlightingFeature.createStyleContext();
        
				// Any single style change rewrites the whole syntax node from the StyleContext,
				// not only the changed style.
				ChangeListener syntaxColorListener = new ChangeListener()
				{
						public void stateChanged(ChangeEvent ev)
						{
							if (preferences != null) 
								SyntaxHighlightingFeature.exportPreferences(
									preferences.node("syntax"), previewStyleContext);
						}
				};

        for (int i = 0; i < styleNames.length; i++)
        {
            String styleName = styleNames[i];
                Style style = previewStyleContext.getStyle(styleName);
            // Names the context lacks get no listener; setStyleNames below still receives every
            // name.
            if (style != null)
            {
                style.addChangeListener(syntaxColorListener);
            }
        }

        customizer = new SyntaxHighlightingCustomizer(
        	previewStyleContext, SyntaxHighlightingFeature.getPalioTokenizer(jPalio, true));
        
				// The preview text is read from a classpath resource through Utils.
				String previewText = Utils.getFileContentAsString(
					this.getClass().getResource("/designer/customize/syntax-preview.txt"));
				customizer.setPreviewText(previewText);
        customizer.setPreviewVisibleRowCount(6);
        customizer.setStyleNames(styleNames);

        pane = GUIUtils.createVerticalPanel();
        
        // Sections appear top to bottom in this order, with the customizer last.
        pane.add(createFontChooser());
        pane.add(createSchemaChooser());
        pane.add(createDefaultColorCustomizer());
        pane.add(customizer);
    }
    
    public Component getPane()
    {
        return pane;
    }

    private Component createDefaultColorCustomizer()
    {
        // Reports unlimited width but only the preferred height as the maximum. For example, a
        // preferred height of 60 gives a maximum of Integer.MAX_VALUE by 60, so the vertical panel
        // can widen this group but not make it taller.
        JPanel panel = new JPanel(new GridBagLayout()
        {
            public Dimension maximumLayoutSize(Container target)
            {
                Dimension pref = preferredLayoutSize(target);
                return new Dimension(Integer.MAX_VALUE, pref.height);
            }
        });
        
        panel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Domyślne kolory"));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weighty = -1.0;
        constraints.insets = new Insets(2, 6, 2, 6);
        constraints.fill = GridBagConstraints.BOTH;
        
        JLabel foregroundLabel = new JLabel("Domyślny kolor tekstu");
        foregroundLabel.setForeground(Color.black);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = -1.0;
        panel.add(foregroundLabel, constraints);
        foregroundChoice.setMaximumSize(foregroundChoice.getPreferredSize());
        foregroundChoice.setNullColorEnabled(false);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 1.0;
        panel.add(foregroundChoice, constraints);
        foregroundChoice.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent ev)
            {
                customizer.setPreviewForeground(foregroundChoice.getValue());
            }
        });
        
        JLabel backgroundLabel = new JLabel("Domyśly kolor tła");
        backgroundLabel.setForeground(Color.black);
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = -1.0;
        panel.add(backgroundLabel, constraints);
        backgroundChoice.setNullColorEnabled(false);
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.anchor = GridBagConstraints.EAST;
        constraints.weightx = 1.0;
        panel.add(backgroundChoice, constraints);
        backgroundChoice.setMaximumSize(foregroundChoice.getPreferredSize());
        backgroundChoice.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent ev)
            {
                customizer.setPreviewBackground(backgroundChoice.getValue());
            }
        });

        // Fields start from the preview's current colors. The listeners are already attached, so
        // this also sets the same colors back on the preview.
        foregroundChoice.setValue(customizer.getPreviewForeground());
        backgroundChoice.setValue(customizer.getPreviewBackground());

        // Schema.load also reads these keys after a schema is merged.
        addControl("foreground", AbstractControlAdapters.asAbstractControl(foregroundChoice));
        addControl("background", AbstractControlAdapters.asAbstractControl(backgroundChoice));

        return panel;
    }

    private Integer[] getFontSizeList()
    {
        // Preset sizes only; any other integer can be typed into the editable NumericComboBox.
        return new Integer[] {
            new Integer(8), new Integer(9), new Integer(10), new Integer(11),
            new Integer(12), new Integer(13), new Integer(15), new Integer(17),
            new Integer(20), new Integer(24), new Integer(30), new Integer(36)
        };
    }

    private String[] getFontFamilyList()
    {
        // getAllFonts lists every font face, so one family appears several times; the set keeps
        // each capitalized family name once.
        HashSet fontFamilySet = new HashSet();
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for (int i = 0; i < fonts.length; i++)
            fontFamilySet.add(TextUtils.capitalize(fonts[i].getFamily()));

        String[] families = (String[])fontFamilySet.toArray(new String[fontFamilySet.size()]);
        // Uses natural String order, which is case-sensitive.
        Arrays.sort(families);
        return families;
    }

    private Component createFontChooser()
    {
        fontFamilyChooser = new JComboBox(DataModels.createComboBoxModel(getFontFamilyList()));
        fontFamilyChooser.setMaximumRowCount(30);
        fontFamilyChooser.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                customizer.setPreviewFontFamily((String)fontFamilyChooser.getSelectedItem());
            }
        });
        addControl("font-family", AbstractControlAdapters.asAbstractControl(fontFamilyChooser));
            
        fontSizeChooser = new NumericComboBox(DataModels.createComboBoxModel(getFontSizeList()));
        fontSizeChooser.setMaximumRowCount(20);
        fontSizeChooser.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // Text that does not parse as an integer gives a size of 0 here.
                customizer.setPreviewFontSize(fontSizeChooser.getValue());
            }
        });
        addControl("font-size", AbstractControlAdapters.asAbstractControl(fontSizeChooser));
            
        JLabel styleLabel = new JLabel("Wygląd");
        styleLabel.setForeground(Color.black);
        JLabel sizeLabel = new JLabel("Rozmiar");
        sizeLabel.setForeground(Color.black);

        JPanel fontChooserPanel = GUIUtils.createHorizontalPanel();
        fontChooserPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Wybierz czcionkę"));
        fontChooserPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        fontChooserPanel.add(styleLabel);
        fontChooserPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        fontChooserPanel.add(fontFamilyChooser);
        fontChooserPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        fontChooserPanel.add(sizeLabel);
        fontChooserPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        fontChooserPanel.add(fontSizeChooser);
        fontChooserPanel.add(Box.createRigidArea(new Dimension(6, 0)));
        // The listener is already attached, so this selection also sets the preview font. If no
        // "Monospaced" entry exists, the non-editable combo box keeps its current selection.
        fontFamilyChooser.setSelectedItem("Monospaced");

        return fontChooserPanel;
    }

		/**
		 * After the base class cancels, the syntax node is re-imported so the StyleContext and
		 * preview match the preferences again.
		 */
		public void cancelEditing()
		{
		  super.cancelEditing();
		  loadSyntaxPreferences();
		}

		public void startEditing(Preferences prefs)
		{
		  super.startEditing(prefs);

		  // Kept for the style listener and for schema loading; loadSyntaxPreferences then fills
		  // the styles from its syntax node.
		  preferences = prefs;

		 	loadSyntaxPreferences();
		}

		private void loadSyntaxPreferences()
		{
			// Does nothing until startEditing has supplied preferences.
			if (preferences != null)
			{
			  // cleared while importing so the style listener does not export back
			  Preferences prefs = preferences;
			  preferences = null;
			  SyntaxHighlightingFeature.importPreferences(prefs.node("syntax"), previewStyleContext);
			  preferences = prefs;
			}
		}


    /**
     * Reads schema.conf as windows-1250 text, one "name=file" entry per line, split at the first
     * '=' so the file part may itself contain '='. Lines without '=' are skipped, and Schema trims
     * both parts; for example, " Dark = dark.prefs" gives the name "Dark" and the file
     * "dark.prefs". A missing resource throws FileNotFoundException.
     */
    public Object[] loadSchemas()
    	throws IOException
    {
        ArrayList list = new ArrayList(10);
        URL schemaConfig = getClass().getResource("/designer/customize/schema/schema.conf");
        if (schemaConfig == null) throw new FileNotFoundException();
				LineNumberReader r = new LineNumberReader(
					new InputStreamReader(schemaConfig.openStream(), "windows-1250"));
				String line;
				try {
				while ((line = r.readLine()) != null)
				{
    			int equ = line.indexOf('=');
					if (equ != -1)
					{
						list.add(new Schema(line.substring(0, equ), line.substring(equ + 1, line.length())));
					}
				}
				} finally {
					// Closed in finally so that a read failure does not leave the stream open.
					r.close();
				}
				return list.toArray();
    }

    private Component createSchemaChooser()
    {
        ComboBoxModel model;
        try {
            // A missing or unreadable schema list leaves the chooser empty rather than failing the
            // page.
            model = DataModels.createComboBoxModel(loadSchemas());
        }
        catch (IOException e) {
            model = GUIUtils.emptyComboBoxModel;
        }
        final JComboBox schemaChooser = new JComboBox(model);
        schemaChooser.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                Schema schema = (Schema)schemaChooser.getSelectedItem();
                // Null when the model is empty or nothing is selected.
                if (schema != null)
                    schema.load();
            }
        });

        JPanel panel = GUIUtils.createHorizontalPanel();
        panel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Wybierz schemat"));
        JLabel label = new JLabel("Schemat");
        label.setForeground(Color.black);

        panel.add(Box.createHorizontalStrut(6));
        panel.add(label);
        panel.add(Box.createHorizontalStrut(12));
        panel.add(schemaChooser);

        return panel;
    }
    
    /**
     * Creates an empty preferences tree from the metadata of the "/gui/editor/text-appeareance"
     * node, then fills it from the named file under the schema resource folder through
     * PreferencesExchanger. A missing file throws FileNotFoundException.
     */
    private static Preferences loadSchema(String schemaFile) 
    	throws FileFormatException, IOException
    {
        Preferences prefs = Preferences.getGlobalInstance()
        	.node("/gui/editor/text-appeareance").getMetaData().createPreferences();
			URL url = TextPreferencesEditor.class
				.getResource("/designer/customize/schema/" + schemaFile);
        if (url == null) throw new FileNotFoundException();
        PreferencesExchanger.getGlobalInstance().loadPreferences(prefs, url.openStream());
        return prefs;
    }


    /**
     * Combo box entry that pairs a display name with its schema file; toString supplies the
     * displayed name.
     */
    class Schema
    {
        final String schemaName;
        final String fileName;

        public Schema(String schemaName, String fileName)
        {
            this.schemaName = schemaName.trim();
            this.fileName = fileName.trim();
        }

        public void load()
        {
            // Requires startEditing to have set preferences. The schema tree is merged into them,
            // the syntax node is re-imported into the StyleContext, and the color fields are set
            // from the merged values, which in turn updates the preview.
            try {
                Preferences prefs = loadSchema(fileName);
                preferences.putTree(prefs);
                loadSyntaxPreferences();
                // The casts assume the foreground and background entries hold Color values.
                foregroundChoice.setValue((Color)preferences.get("foreground"));
                backgroundChoice.setValue((Color)preferences.get("background"));
            }
            catch (Exception e)
            {
                // Any failure is only printed, so the chooser stays usable; steps completed before
                // the failure are not undone.
                e.printStackTrace();
            }
        }

        public String toString()
        {
            return schemaName;
        }
    }

}
