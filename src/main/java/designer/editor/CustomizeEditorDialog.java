/*
 * Non-modal dialog for editing the /gui/editor preferences subtree through a
 * TabBasedPreferencesEditor. Its factory maps selected node descriptions to dedicated editor
 * panels. Escape cancels pending edits if there are any, and otherwise closes the dialog.
 */
package designer.editor;

import designer.customize.EditorBehaviorPreferencesEditor;
import designer.customize.FeaturesPreferencesEditor;
import designer.customize.MiscPreferencesEditor;
import designer.customize.SearchPreferencesEditor;
import designer.customize.TextPreferencesEditor;
import designer.db.DBContext;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import torn.gui.GUIUtils;
import torn.prefs.NodeDescription;
import torn.prefs.Preferences;
import torn.prefs.gui.PreferencesNodeEditor;
import torn.prefs.gui.PreferencesNodeEditorFactory;
import torn.prefs.gui.TabBasedPreferencesEditor;
import torn.util.GenericActionListener;

/**
 * Customize editor dialog provides preference tree inspection / editing.
 *
 */
public class CustomizeEditorDialog extends JDialog {

  private final DBContext context;

  public CustomizeEditorDialog(ObjectContentEditor editor, DBContext context) {
    // The window holding the editor pane is cast to Frame, so it has to be a Frame or null.
    super((Frame)SwingUtilities.windowForComponent(editor.getPane()), "Dostosuj edytor", false);
    this.context = context;
    
    setupDialog();
    // Packing after setupDialog sizes the dialog to the installed content pane before it is
    // centered.
    pack();
    GUIUtils.centerOnScreen(this);
  }

  void setupDialog() {
    // Matches nodes by identity of their metadata objects against five fixed paths and returns
    // null for any other node.
    PreferencesNodeEditorFactory factory = new PreferencesNodeEditorFactory() {

      private final Preferences root = Preferences.getGlobalInstance();

      public PreferencesNodeEditor createEditor(NodeDescription desc) {
        if (root.node("/gui/editor/text-appeareance").getMetaData() == desc) {
          // The text panel is told whether the context is JPalio.
          return new TextPreferencesEditor(context.isJPalio());
        } else if (root.node("/gui/editor/misc").getMetaData() == desc) {
          return new MiscPreferencesEditor();
        } else if (root.node("/gui/editor/features").getMetaData() == desc) {
          return new FeaturesPreferencesEditor();
        } else if (root.node("/gui/editor/search").getMetaData() == desc) {
          return new SearchPreferencesEditor();
        } else if (root.node("/gui/editor/behavior").getMetaData() == desc) {
          return new EditorBehaviorPreferencesEditor();
        } else return null;
      }
    };

    final TabBasedPreferencesEditor editor = new TabBasedPreferencesEditor(
      Preferences.getGlobalInstance().node("/gui/editor"),
      factory
    );
    editor.addActionListener(new GenericActionListener(this, "dispose"));

    Action cancelAction = new AbstractAction("CANCEL") {
      public void actionPerformed(ActionEvent e) {
        // The first Escape press with unsaved scratchpad changes only cancels them and keeps the
        // dialog open; a press with nothing modified closes it.
        if(editor.getScratchpad().getModificationState()) {
          editor.cancel();
        } else {
          CustomizeEditorDialog.this.dispose();
        }
      }
    };

    KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    getRootPane().registerKeyboardAction(
      cancelAction,
      esc,
      JComponent.WHEN_IN_FOCUSED_WINDOW
    );

    JButton defaultButton = editor.getDefaultButton();
    // The editor's default button is installed only when it provides one.
    if (defaultButton != null) getRootPane().setDefaultButton(defaultButton);
    setContentPane(editor);
  }
}
