/*
 * Replaces the component's highlighter so that text matched by the search feature is painted
 * beneath the usual highlights, such as the selection. It listens to the search feature's
 * "matchedText" property for new matches, and to preferences for whether the feature is enabled
 * and which color to use. Disabling drops the matches and stops listening. For each view painted,
 * it reads the text of the view's element, asks the resolver for matches and paints each match
 * through the painter.
 */
package designer.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Segment;
import javax.swing.text.View;

import torn.editor.common.Fragment;
import torn.editor.common.SegmentCache;
import torn.editor.search.MatchedTextResolver;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;

final class HighlightHandler extends DefaultHighlighter implements
		PreferenceChangeListener, PropertyChangeListener {
	/**
	 * matchedText is null while the feature is disabled; painter is set by updateColor whenever
	 * the feature is enabled.
	 */
	boolean enabled;
	MatchedTextResolver matchedText;
	LayeredHighlighter.LayerPainter painter;
	private final SearchFeature searchFeature;
	private final JTextComponent textComponent;
	private final Preferences preferencesNode;

	HighlightHandler(SearchFeature searchFeature,
			JTextComponent textComponent, Preferences preferencesNode) {
		this.searchFeature = searchFeature;
		this.textComponent = textComponent;
		this.preferencesNode = preferencesNode;
	}

	public void paintLayeredHighlights(Graphics g, int p0, int p1, Shape bounds,
			JTextComponent c, View view) {
		// Matches are painted before super is called, so the regular layered highlights draw on
		// top of them.
		if (matchedText != null) {
			paintMatchingTextHighlights(g, p0, p1, bounds, c, view);
		}
		super.paintLayeredHighlights(g, p0, p1, bounds, c, view);
	}

	void paintMatchingTextHighlights(Graphics g, int p0, int p1, Shape bounds,
			JTextComponent c, View view) {
		// The segment is borrowed from a shared cache and returned in the finally block, even on
		// an early return or an exception.
		Segment segment = SegmentCache.getSegment();
		try {
			Element element = view.getElement();
			int start = element.getStartOffset();
			int count = element.getEndOffset() - start;
			c.getDocument().getText(start, count, segment);
			// Fragment offsets are relative to the element start. For example, an element starting
			// at 120 with a match at 3..7 paints the document range 123..127.
			Fragment[] matches = matchedText.getMatches(segment.array,
					segment.offset, segment.count);
			if (matches == null) {
				return;
			}
			for (int i = 0; i < matches.length; i++) {
				Fragment fragment = matches[i];
				int startOffset = start + fragment.getStartOffset();
				int endOffset = start + fragment.getEndOffset();
				painter.paintLayer(g, startOffset, endOffset, bounds, c, view);
			}
		} catch (BadLocationException e) {
			;
		} finally {
			SegmentCache.releaseSegment(segment);
		}
	}

	public void propertyChange(PropertyChangeEvent event) {
		matchedText = searchFeature.getMatchedText();
		textComponent.repaint();
	}

	public void preferenceChange(PreferenceChangeEvent e) {
		// A null event is the initial call from HighlightMatchingTextFeature.install.
		if (e == null) {
			updateEnabled();
		} else if ("highlight-matching-text-enabled".equals(e.getKey())) {
			updateEnabled();
		} else if ("highlight-matching-text-color".equals(e.getKey())) {
			updateColor();
		}
	}

	/**
	 * The feature defaults to enabled when the preference is missing. Enabling refreshes the
	 * matches, subscribes to the search feature and creates the painter, in that order, before the
	 * repaint below.
	 */
	void updateEnabled() {
		enabled = preferencesNode.getBoolean(
				"highlight-matching-text-enabled", true);
		if (enabled) {
			matchedText = searchFeature.getMatchedText();
			searchFeature.addPropertyChangeListener("matchedText", this);
			updateColor();
		} else {
			matchedText = null;
			searchFeature.removePropertyChangeListener("matchedText", this);
		}
		textComponent.repaint();
	}

	void updateColor() {
		// Skipped while disabled; updateEnabled calls this again on enabling, so the color is
		// current when it is used.
		if (enabled) {
			Color color = (Color) preferencesNode
					.get("highlight-matching-text-color");
			painter = new DefaultHighlighter.DefaultHighlightPainter(color);
		}
	}
}
