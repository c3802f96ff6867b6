/*
 * Builds the preferences window: a tree editor over the global Preferences instance, where a
 * factory picks an editor for each node by comparing its metadata with that of known paths. The
 * general GUI, export/import and data-transfer nodes get forms built in this class, seven other
 * paths get dedicated editor classes, and any other node gets null. The module has a null database
 * context, and its "ok" action closes it.
 */
package designer.modules;

import designer.customize.EditorBehaviorPreferencesEditor;
import designer.customize.FacilitiesPreferencesEditor;
import designer.customize.FeaturesPreferencesEditor;
import designer.customize.MiscPreferencesEditor;
import designer.customize.ProfileManagementPreferencesEditor;
import designer.customize.SearchPreferencesEditor;
import designer.customize.TextPreferencesEditor;
import designer.main.CommonActions;
import designer.main.Module;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuBar;
import javax.swing.UIManager;

import torn.dynamic.MethodInvocation2;
import torn.gui.DataModels;
import torn.gui.form.FieldGetMethod;
import torn.gui.form.FieldSetMethod;
import torn.gui.form.FlowFormLayout;
import torn.gui.form.Form;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.gui.FormPreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditorFactory;
import torn.prefs.gui.TreeBasedPreferencesEditor;
import torn.util.CollectionUtils;
import torn.util.NumberRange;

/**
 * Edytor preferencji.
 */
public class PreferencesEditor extends Module {
    
    /**
     * Labels shown in the interface-model choice; Converter compares the selected item against
     * these same constants by reference.
     */
    private static final String MDI_INTERFACE = "Interfejs MDI (jednookienkowy)";
    private static final String SDI_INTERFACE = "Interfejs SDI (wielookienkowy)";
    
    public PreferencesEditor() {
        // No database context, which is why createMenuBar uses the argument-less variant.
        super(null, "PREFERENCES_EDITOR", "Preferencje");
    }

    public Container createContentPane() {
        PreferencesNodeEditorFactory factory = new PreferencesNodeEditorFactory() {
            // The root is fetched once, when the factory is created, and reused for every lookup.
            final Preferences root = Preferences.getGlobalInstance();
            
            public PreferencesNodeEditor createEditor(NodeDescription descriptor) {
                // Each branch matches by object identity, so a node is recognised only when the
                // tree passes the very NodeDescription that getMetaData returns for that path; a
                // node with no matching branch falls through to null.
                if(descriptor == root.node("/gui/general").getMetaData()) {
                    return new FormPreferencesNodeEditor(
                        descriptor,
                        createGeneralGUIPreferencesForm());
                }
                else
                if(descriptor == root.node("/gui/editor/text-appeareance").getMetaData()) {
                    return new TextPreferencesEditor(false);
                }
                else
                if(descriptor == root.node("/gui/editor/misc").getMetaData()) {
                    return new MiscPreferencesEditor();
                }
                else
                if(root.node("/gui/editor/search").getMetaData() == descriptor) {
                    return new SearchPreferencesEditor();
                }
                else
                if(root.node("/gui/editor/features").getMetaData() == descriptor) {
                    return new FeaturesPreferencesEditor();
                }
                else
                if(root.node("/gui/facilities").getMetaData() == descriptor) {
                    return new FacilitiesPreferencesEditor();
                }
                else
                if(root.node("/export-import").getMetaData() == descriptor) {
                    return new FormPreferencesNodeEditor(
                        descriptor,
                        createExportImportPreferencesForm());
                }
                else
                if(root.node("/data-transfer").getMetaData() == descriptor) {
                    return new FormPreferencesNodeEditor(
                        descriptor,
                        createDataTransferPreferencesForm());
                }
                else
                if(root.node("/profile-management").getMetaData() == descriptor) {
                    return new ProfileManagementPreferencesEditor();
                }
                else
                if(root.node("/gui/editor/behavior").getMetaData() == descriptor) {
                    return new EditorBehaviorPreferencesEditor();
                }
                else return null;
            }
        };
        final TreeBasedPreferencesEditor editor = new TreeBasedPreferencesEditor(Preferences.getGlobalInstance(), factory);
        editor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Only the "ok" command closes the module; any other command leaves it open.
                if("ok".equals(ev.getActionCommand())) close();
            }
        });
        editor.setPreferredSize(new Dimension(600, 600));
        return editor;
    }

    public JMenuBar createMenuBar() {
        return CommonActions.createMenuBar();
    }
    
    /** Ogólne preferencje interfejsu użytkownika. */
    private Form createGeneralGUIPreferencesForm() {
        // Two choices: the interface model, stored as a Boolean through Converter, and the look
        // and feel, listed by the name that getName gives for each installed LookAndFeelInfo.
        StandardForm form = new StandardForm();
        
        // MDI ==============================================================================
        form.addChoiceField(
            "mdi", 
            "Model interfejsu", 
            DataModels.createComboBoxModel(
                new Object[] {
                    MDI_INTERFACE,
                    SDI_INTERFACE
                }));
        // Maps the stored Boolean to a label and back. set shows the MDI label for Boolean.TRUE
        // and the SDI label for anything else, including null. get compares by reference, which
        // works because the combo box holds these same constants: picking the SDI label stores
        // FALSE.
        class Converter implements FieldSetMethod, FieldGetMethod {
            public void set(FormField field, Object value) {
                field.setContentsImpl(Boolean.TRUE.equals(value) ? MDI_INTERFACE : SDI_INTERFACE); 
            }
            
            public Object get(FormField field) {
                return field.getContentsImpl() == MDI_INTERFACE ? Boolean.TRUE : Boolean.FALSE; 
            }
        }
        Converter converter = new Converter();
        form.setFieldSetMethod("mdi", converter); // odczyt
        form.setFieldGetMethod("mdi", converter); // zapis
        // ===================================================================================
        
        form.addChoiceField(
            "look-and-feel", 
            "Look & feel", 
            DataModels.createComboBoxModel(CollectionUtils.mapArray(
                UIManager.getInstalledLookAndFeels(), 
                new MethodInvocation2(UIManager.LookAndFeelInfo.class, "getName"))));
        return form;
    }
    
    /** Preferencje do eksportu i importu danych. */
    private Form createExportImportPreferencesForm() {
        StandardForm form = new StandardForm(new FlowFormLayout());
        // The stored value is the chosen charset name string, one of five fixed entries.
        form.addChoiceField(
            "encoding",
            "Kodowanie",
            DataModels.createComboBoxModel(
                new Object[] {"UTF-8", "ASCII", "windows-1250", "ISO-8859-1", "ISO-8859-2"}));
        return form;
    }
    
    /** Preferencje do przesyłu danych. */
    private Form createDataTransferPreferencesForm() {
        StandardForm form = new StandardForm(new FlowFormLayout());
        // Delay in milliseconds, held to the range 10 to 10000 by the NumberRange.
        form.addNumericField(
            "wait-dialog-popup-delay",
            "Pokaż okienko oczekiwania po (msec)",
            Integer.class,
            new NumberRange(10, 10000),
            0);
        return form;
    }
}
