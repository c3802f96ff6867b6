/*
 * Installs the full set of editor features on one text component and reads their settings from
 * shared global preference nodes. installAllFeatures sets the editor kit first, then wires each
 * feature with its preference node and the shared Disposables. After that it fills the component's
 * action map with named actions and stores menu factories as client properties. Some features need
 * objects built earlier: the search feature feeds matching-text highlighting, and the copy/paste
 * wrappers must exist before their names are overwritten in the action map. JPalio contexts pass a
 * flag to block collapsing and markers, and they get no PL/SQL keyword menu.
 */
package designer.editor.features;

import designer.Globals;
import designer.db.DBContext;
import designer.util.DescriptionResolver;

import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import torn.editor.gutter.Gutter;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class Features {
	/**
	 * These static nodes are shared by every editor, so one preference change reaches all
	 * installed components.
	 */
	private static final Preferences textPreferences = Preferences
			.getGlobalInstance().node("/gui/editor/text-appeareance");
	private static final Preferences syntaxPreferences = Preferences
			.getGlobalInstance().node(
					"/gui/editor/text-appeareance/syntax");
	private static final Preferences miscPreferences = Preferences
			.getGlobalInstance().node("/gui/editor/misc");
	private static final Preferences featuresPreferences = Preferences
			.getGlobalInstance().node("/gui/editor/features");
	private static final Preferences searchPreferences = Preferences
			.getGlobalInstance().node("/gui/editor/search");
	private static final Preferences behaviorPreferences = Preferences
			.getGlobalInstance().node("/gui/editor/behavior");

	public static void installAllFeatures(final DBContext dbContext,
			final JTextComponent textComponent,
			final StyleContext styleContext, Gutter gutter,
			DescriptionResolver context, Disposables disposables) {
		// JEditorPane.setEditorKit replaces the document, so this runs before any feature that
		// attaches to the document.
		if (textComponent instanceof JEditorPane) {
			((JEditorPane) textComponent)
					.setEditorKit(SyntaxHighlightingFeature.createEditorKit());
		}
		IndentationFeature.install(textComponent, miscPreferences, disposables);
		CodeCompletionFeature
				.installCodeCompletion(textComponent, dbContext);
		AutoTextFeature.install(textComponent, featuresPreferences, disposables);
		TabulatorFeature.install(textComponent, styleContext
				.getStyle("Common"), miscPreferences, disposables);
		MultipleContentSupportFeature.install(textComponent);
		HighlightLineAtCursorFeature.install(textComponent, miscPreferences,
				disposables);
		EditorPropertiesHandler.installSelectionPreferencesHandler(
				textComponent, miscPreferences, disposables);
		EditorPropertiesHandler.installColorPreferencesHandler(textComponent,
				textPreferences, disposables);
		// Feature objects stored as client properties can be fetched from the component later by
		// these keys.
		textComponent.putClientProperty(
				"line-numbering-menu", new LineNumberingFeature(textComponent,
						gutter, miscPreferences, disposables));
		TextBlockCollapsingFeature.install(textComponent, featuresPreferences, gutter,
				dbContext.isJPalio(), disposables);
		MarkerFeature.install(textComponent, featuresPreferences, gutter,
				dbContext.isJPalio(), disposables);
		textComponent
				.putClientProperty(
						"line-wrap-menu", new LineWrapFeature(textComponent,
								miscPreferences, false, disposables));
		textComponent.putClientProperty("quick-font-size-adjust-menu",
				new QuickFontSizeAdjustFeature(styleContext
						.getStyle("Common"), textPreferences, disposables));
		ReplaceTabsWithSpacesFeature.install(textComponent, miscPreferences, disposables);
		SmartHomeKeyFeature.install(textComponent, behaviorPreferences, disposables);
		SmartToolTipFeature.install(textComponent, context);
		// Sticky notes are installed only when this application parameter is true.
		if (Globals.getBooleanParameter("application.use_sticky_notes_feature")) {
			StickyNotesFeature.install(textComponent);
		}
		// Built before HighlightMatchingTextFeature, which listens to its matched text.
		SearchFeature searchFeature = new SearchFeature(textComponent);
		UndoRedoFeature undoRedoFeature = new UndoRedoFeature(textComponent,
				miscPreferences, disposables);
		// Must be created before the action map puts below. It reads the kit's cut, copy and paste
		// actions under the same names that "cut-to-clipboard", "copy-to-clipboard" and
		// "paste-from-clipboard" later replace, so reversing the order would make each forwarder
		// wrap itself.
		CopyPasteActions actions = new CopyPasteActions(textComponent);
		HighlightMatchingTextFeature.install(textComponent, searchFeature,
				searchPreferences, disposables);
		// Entries put into the component's own map take precedence over the UI's parent map, so
		// key bindings that name these keys run the feature actions.
		ActionMap actionMap = textComponent.getActionMap();
		actionMap.put("shift-line-left", AutomatedTextManagement
				.shiftLineLeftAction(textComponent));
		actionMap.put("shift-line-right", AutomatedTextManagement
				.shiftLineRightAction(textComponent));
		actionMap.put("comment", AutomatedTextManagement
				.commentAction(textComponent));
		actionMap.put("uncomment", AutomatedTextManagement
				.uncommentAction(textComponent));
		actionMap.put("find-text", searchFeature.findTextAction);
		actionMap.put("find-next", searchFeature.findNextAction);
		actionMap.put("go-to-line", searchFeature.goToLineAction);
		actionMap.put("search-and-replace",
				searchFeature.searchAndReplaceAction);
		actionMap.put("undo", undoRedoFeature.undoAction);
		actionMap.put("redo", undoRedoFeature.redoAction);
		actionMap.put("copy-to-clipboard", actions.copyAction);
		actionMap.put("cut-to-clipboard", actions.cutAction);
		actionMap.put("paste-from-clipboard", actions.pasteAction);
		actionMap.put("jump-to-related-token", MarkerFeature
				.createJumpToRelatedTokenAction(textComponent, dbContext
						.isJPalio()));
		// MenuCapable builds a fresh menu on each call, and each new menu adds its own listeners
		// to the style. The HTML menu converts the TagName style.
		textComponent.putClientProperty("html-text-conversion-menu", new MenuCapable() {
			public JMenuItem createMenuElement() {
				return ContextSensitiveTextConversionFeature.createMenu("Pokazuj nazwy elementów HTML", new Style[] { styleContext.getStyle("TagName"), });
			}
		});
		if (! dbContext.isJPalio()) {
			// Keyword and Keyword2 are converted together, but the menu's check marks follow
			// Keyword only.
			textComponent.putClientProperty("plsql-text-conversion-menu", new MenuCapable() {
				public JMenuItem createMenuElement() {
					return ContextSensitiveTextConversionFeature.createMenu("Pokazuj słowa kluczowe PL/SQL", new Style[] { styleContext.getStyle("Keyword"), styleContext.getStyle("Keyword2"), });
				}
			});
		}
	}
}
