package designer.editor.features;

import designer.editor.features.syntax.PalioTokenizer;
import designer.util.Disposal;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.EditorKit;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

import torn.editor.syntax.CSSTokenizer;
import torn.editor.syntax.CompoundTokenizer;
import torn.editor.syntax.GenericTokenizer;
import torn.editor.syntax.GenericTokenizerFactory;
import torn.editor.syntax.HTMLTokenizer;
import torn.editor.syntax.SyntaxEditorKit;
import torn.editor.syntax.TokenSet;
import torn.editor.syntax.Tokenizer;
import torn.editor.syntax.customize.SyntaxHighlightingCustomizer;
import torn.editor.textblock.FilterableBoxView;
import torn.prefs.LazyHierarchyChangeListener;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.CollectionUtils;
import torn.util.Disposables;

/**
 * Define constants, class variables and methods with common capabilities of highlighters
 * (and related): styles, preferences, editor kit, tokenizers.
 */
public class SyntaxHighlightingFeature {

  /** Names of styles which are based on the "Script" (PL/SQL) style. */
  private final static String[] PLSQL_syntaxStyles = {
    "Operator",
    "Keyword",
    "Keyword2",
    "Literal",
    "ScriptText",
    "ScriptComment"
  };
  /** Constants identifying styles of tokens, same as returned by {@link Tokenizer#getStyleName(int)} of returned tokenizers. */
  private final static String[] syntaxStyles = {
    "Common",
    "Script",
    "ObjectReference",
    "PalioFunction",
    "Parameter",
    "ScriptMarker",
    "NormalText",
    "TagMarker",
    "TagName",
    "Comment",
    "PalioComment",
    "ScriptComment",
    "AttributeName",
    "AttributeEquals",
    "Entity",
    "CharacterReference",
    "AttributeValue",
    "Operator",
    "Keyword",
    "Keyword2",
    "Literal",
    "ScriptText",
    "Selector",
    "PropertyName",
    "PropertyValue"
  };
  /** Descriptions for styles in {@link #syntaxStyles} array of same index. */
  private final static String[] syntaxStyleDescr = {
    "<special>",
    "Skrypt PL/SQL (ca\u0142o\u015b\u0107)",
    "Odwo\u0142anie do obiektu",
    "Funkcja PALIO",
    "Parametr PALIO",
    "Oznaczenie skryptu PL/SQL",
    "Zwyk\u0142y tekst",
    "Pocz\u0105tek i koniec znacznika",
    "Nazwa elementu HTML",
    "Komentarz HTML",
    "Komentarz PALIO",
    "Komentarz PL/SQL",
    "Nazwa atrybutu",
    "Znak = dla atrybutu",
    "Byt HTML (entity)",
    "Numeryczna definicja znaku",
    "Warto\u015b\u0107 atrybutu",
    "Operator",
    "S\u0142owo kluczowe",
    "S\u0142owo kluczowe 2",
    "\u0141a\u0144cuch znak\u00f3w",
    "<special>",
    "Selector arkusza CSS",
    "Nazwa w\u0142asno\u015bci arkusza CSS",
    "Warto\u015b\u0107 w\u0142asno\u015bci arkusza CSS",
  };
  /**
   * Style attributes that are copied between styles and stored per style in preferences; the
   * preference key of each is its toString().
   */
  private final static Object[] syntaxStyleAttributes = {
    StyleConstants.Foreground,
    StyleConstants.Background,
    StyleConstants.Italic,
    StyleConstants.Bold,
    StyleConstants.Underline
  };

  /**
   * Creates style context for styles: {@link #syntaxStyles}, without any
   * preference handlers. Equivalent to call {@link #createStyleContext(Preferences, Preferences, Disposables)
   * createStyleContext(null, null, null)}.
   */
  public static StyleContext createStyleContext() {
    return createStyleContext(null, null, null);
  }

  /**
   * Creates style context for styles: {@link #syntaxStyles}. Styles are grouped
   * in two groups: based on "Common" and "Script". Changes of the "NormalText" style
   * are copied automatically to the "ScriptText" style.
   *
   * @param syntaxEditorPreferences preferences for styles; a handler is installed
   *    which updates styles on preference change; if the argument is null then the
   *    handler will be not installed.
   * @param textPreferences preferences for text (e.g. default font and foreground color)
   *    to be installed a handler which will update styles ("Common") under the control
   *    of these preferences.
   * @param disposables collection of disposables to register disposables for
   *    installed handlers; if the argument is null then the part of method which registers
   *    a disposing will be not performed.
   */
  public static StyleContext createStyleContext(Preferences syntaxEditorPreferences, Preferences textPreferences, Disposables disposables) {
    StyleContext styleContext = new StyleContext();
    Style commonStyle = styleContext.addStyle("Common", null);
    commonStyle.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, "Wspólny");
    Style plsqlStyle = styleContext.addStyle("Script", commonStyle);
    plsqlStyle.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, "Skrypt PL/SQL");

    // Indexes 0 and 1 are "Common" and "Script", created above; the loop relies on their staying
    // first in syntaxStyles.
    for (int index = 2/*first two styles created above*/;  index < syntaxStyles.length;  index ++) {
      Style parentStyle;
      // Names listed in PLSQL_syntaxStyles inherit from "Script" so the script background and font
      // apply to them; all others inherit from "Common".
      if (CollectionUtils.contains(PLSQL_syntaxStyles, syntaxStyles[index]))
        parentStyle = plsqlStyle;
      else
        parentStyle = commonStyle;

      Style style = styleContext.addStyle(syntaxStyles[index], parentStyle);
      // syntaxStyleDescr is read by the same index, so both arrays must keep the same order and
      // length.
      style.addAttribute(SyntaxHighlightingCustomizer.StyleDescriptionAttribute, syntaxStyleDescr[index]);
    }
    // Installed before the preferences are imported, so the imported "NormalText" values are
    // copied to "ScriptText" too; both styles were added in the loop above, so neither lookup
    // returns null here.
    installStyleAutoCopy(styleContext.getStyle("NormalText"), styleContext.getStyle("ScriptText"));
    if (syntaxEditorPreferences != null)
      installSyntaxPreferenceUpdateHandler(syntaxEditorPreferences, styleContext, disposables);
    if (textPreferences != null)
      installTextPreferencesUpdateHandler(textPreferences, styleContext, disposables);

    return styleContext;
  }


  /**
   * Installs a handler defined by preferencies controling attributes of text elements.
   * It updates attributes of "Common" style automatically when changes are made
   * in preferencies. Observed keys are <code>font-family</code> and <code>foreground</code>.
   *
   * @param textPreferences Root preferences from which keys with names
   *    <code>font-family</code> and <code>foreground</code> are taken.
   * @param styleContext Context with "Common" style to be updated on changes in <code>textPreferences</code>.
   * @param disposables collection of disposables to register a disposable for
   *    the installed handler; if the argument is null then the part of method which
   *    registers a disposing will be not performed.
   */
  private static void installTextPreferencesUpdateHandler(final Preferences textPreferences, StyleContext styleContext, Disposables disposables) {
    final Style commonStyle = styleContext.getStyle("Common");

    final PreferenceChangeListener textPreferenceListener = new PreferenceChangeListener() {
      public void preferenceChange(PreferenceChangeEvent event) {
        // A null event is used only by the direct call below, to load both keys once before the
        // listener is registered.
        if (event == null) {  // setup initial state
          setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
          setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
        }
        else if ("foreground".equals(event.getKey()))
          setAttribute(StyleConstants.Foreground, textPreferences.get("foreground"));
        else if ("font-family".equals(event.getKey()))
          setAttribute(StyleConstants.FontFamily, textPreferences.get("font-family"));
      }

      // A missing preference value removes the attribute, so "Common" falls back to the
      // StyleContext defaults instead of keeping a stale value.
      void setAttribute(Object attributeKey, Object attributeValue) {
        if (attributeValue != null)
          commonStyle.addAttribute(attributeKey, attributeValue);
        else
          commonStyle.removeAttribute(attributeKey);
      }
    };
    // install handler
    textPreferenceListener.preferenceChange(null);
    // Registered after the initial load, so the first state comes from that direct call and not
    // from an event.
    textPreferences.addPreferenceChangeListener(textPreferenceListener);
    // register disposable
    if (disposables != null)
      disposables.add(Disposal.preferenceChangeListenerDisposal(textPreferences, textPreferenceListener));
  }


  /**
   * Installs a Swing handler to delegate automatically all changes of style attribute
   * on <code>fromStyle</code> to the <code>toStyle</code>.
   */
  private static void installStyleAutoCopy(final Style fromStyle, final Style toStyle) {
    // Nothing is installed if either style is missing from the context.
    if (fromStyle == null || toStyle == null)
      return;
    fromStyle.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        // Only the attributes in syntaxStyleAttributes are copied; font family, size and others on
        // the source style are not.
        for (int index = 0;  index < syntaxStyleAttributes.length;  ++index) {
          Object attributeKey = syntaxStyleAttributes[index];
          Object toValue, fromValue;
          // Attributes that are already equal are skipped, so an unchanged value never causes
          // another change event on toStyle.
          if (!eq((toValue = toStyle.getAttribute(attributeKey)), (fromValue = fromStyle.getAttribute(attributeKey)))) {
            if (fromValue != null)
              toStyle.addAttribute(attributeKey, fromValue);
            else
              toStyle.removeAttribute(attributeKey);
          }
        }
      }
    });
  }


  /**
   * Installs a handler defined by preferencies controling styles of document (token) elements.
   * Preferences are imported at once, and again whenever changes are made in preferencies.
   *
   * @param syntaxEditorPreferences Root preferences from which nodes with names equal to
   *    style names (in {@link #syntaxStyles}) are taken.
   * @param styleContext Context holding all syntax styles to be updated.
   * @param disposables collection of disposables to register a disposable for
   *    the installed handler; if the argument is null then the part of method which
   *    registers a disposing will be not performed.
   */
  private static void installSyntaxPreferenceUpdateHandler(final Preferences syntaxEditorPreferences, final StyleContext styleContext, Disposables disposables) {
    // Import once now so the styles match the preferences before any change event arrives.
    importPreferences(syntaxEditorPreferences, styleContext);

    // Any change in the preference hierarchy reimports all styles.
    LazyHierarchyChangeListener syntaxPreferenceListener = new LazyHierarchyChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent event) {
        SyntaxHighlightingFeature.importPreferences(syntaxEditorPreferences, styleContext);
      }
    });
    // install handler
    syntaxEditorPreferences.addHierarchyChangeListener(syntaxPreferenceListener);
    // register disposable
    if (disposables != null)
      disposables.add(Disposal.preferenceHierarchyChangeListenerDisposal(syntaxEditorPreferences, syntaxPreferenceListener));
  }


  /**
   * Compared by reference; only the interned "Common" and "ScriptText" literals match, the two
   * "<special>" styles. "Common" follows the text preferences (installTextPreferencesUpdateHandler)
   * and "ScriptText" follows "NormalText" through the auto-copy, so import and export skip them.
   */
  private static boolean isSpecialStyle(String styleName) {
    return styleName == "Common" || styleName == "ScriptText";
  }


  /**
   * Writes each style's own defined attributes to the child node named after the style. An
   * attribute that is only inherited is written as null.
   */
  public static void exportPreferences(Preferences hostPrefs, StyleContext styleContext) {
    for (int index = 0;  index < syntaxStyles.length;  index ++) {
      String styleName = syntaxStyles[index];
      Style style;
      if (!isSpecialStyle(styleName) && (style = styleContext.getStyle(styleName)) != null) {
        Preferences stylePrefs = hostPrefs.node(styleName);
        for (int i = 0;  i < syntaxStyleAttributes.length;  ++i) {
          Object attrKey = syntaxStyleAttributes[i];
          // isDefined checks this style only, so values from "Common" or "Script" are not
          // duplicated into child nodes.
          stylePrefs.put(attrKey.toString(), style.isDefined(attrKey) ? style.getAttribute(attrKey)
                                                                      : null
          );
        }
      }
    }
  }


  /**
   * Reverse of exportPreferences: a missing or null preference removes the attribute from the
   * style, and the style then inherits it from its parent.
   */
  public static void importPreferences(Preferences hostPrefs, StyleContext styleContext) {
    // The buffers are reused across styles and emptied at the end of each iteration, so one
    // style's values never reach the next.
    SimpleAttributeSet mutableStyle = new SimpleAttributeSet();
    ArrayList nullAttrKeys = new ArrayList();

    for (int index = 0;  index < syntaxStyles.length;  ++ index) {
      String styleName = syntaxStyles[index];
      Style style;
      if (!isSpecialStyle(styleName) && (style = styleContext.getStyle(styleName)) != null) {
        Preferences stylePrefs = hostPrefs.node(styleName);

        for (int ai = 0;  ai < syntaxStyleAttributes.length;  ++ ai) {
          Object attributeKey = syntaxStyleAttributes[ai];
          Object attributeValue = stylePrefs.get(attributeKey.toString());
          if (attributeValue == null)
            nullAttrKeys.add(attributeKey);
          else
            mutableStyle.addAttribute(attributeKey, attributeValue);
        }

        if (!nullAttrKeys.isEmpty()) {
          // Removals are done before additions. A key is never in both lists for one style, so the
          // order does not change the result.
          style.removeAttributes(Collections.enumeration(nullAttrKeys));
        }
        if (!mutableStyle.isEmpty())
          style.addAttributes(mutableStyle);

        // Removing a set from itself clears every key that it holds.
        mutableStyle.removeAttributes(mutableStyle);  // reset
        nullAttrKeys.clear();
      }
    }
  }

  // Tokenizers handling

  private static Tokenizer htmlTokenizer;

  private static Tokenizer htmlTokenizer_cssEnabled;

  private static Tokenizer plsqlTokenizer;
  private static Tokenizer palioTokenizer;
  private static Tokenizer palioTokenizer_cssEnabled;

  private static Tokenizer jpalioTokenizer;
  private static Tokenizer jpalioTokenizer_cssEnabled;

  /**
   * Each variant is built on first request and then shared. The method is synchronized, so
   * concurrent callers get the same instance.
   */
  public synchronized static Tokenizer getHTMLTokenizer(boolean withCSS) {
    if (withCSS) {
        if (htmlTokenizer_cssEnabled == null) {
          // The CSS variant wraps a separate HTMLTokenizer, so it does not share state with the
          // plain one.
          htmlTokenizer_cssEnabled = HTMLTokenizer.addCSSSupport(new HTMLTokenizer(), new CSSTokenizer());
        }
        return htmlTokenizer_cssEnabled;
    }
    else {
        if (htmlTokenizer == null) {
          htmlTokenizer = new HTMLTokenizer();
        }
        return htmlTokenizer;
    }
  }


  public synchronized static Tokenizer getPLSQLTokenizer() {
    if (plsqlTokenizer == null) {
      try {
        // Loaded from a resource next to this class. A missing or malformed file surfaces as the
        // RuntimeException below.
        final GenericTokenizer tokenizer = new GenericTokenizerFactory().constructTokenizer(
            SyntaxHighlightingFeature.class.getResourceAsStream("syntax/pl-sql.xml"));

        // PL/SQL text and comments get their own script styles
        plsqlTokenizer = new Tokenizer() {
          public TokenSet tokenizeLine(int lineIndex, char[] characters, int lineOffset, int lineLength) {
            return tokenizer.tokenizeLine(lineIndex, characters, lineOffset, lineLength);
          }
          public String getStyleName(int tokenCode) {
            String styleName = tokenizer.getStyleName(tokenCode);
            // Reference comparison; this assumes the generic tokenizer returns the interned
            // style-name constants.
            if (styleName == "NormalText")
              styleName = "ScriptText";
            else if (styleName == "Comment")
              styleName = "ScriptComment";
            return styleName;
          }
          public int getMaxTokenType() {
            return tokenizer.getMaxTokenType();
          }
        };
      }
      catch (Exception ex) {
        // Only the message of the cause is kept, not the cause itself. plsqlTokenizer stays null,
        // so the next call tries again.
        throw new RuntimeException("Creating PL/SQL tokenizer failed : "+ex);
      }
    }
    return plsqlTokenizer;
  }


  /**
   * Four cached variants, one for each combination of the two flags; each is built once.
   */
  public synchronized static Tokenizer getPalioTokenizer(boolean containsJPALIO, boolean containsCSS) {
    if (!containsJPALIO) {
      if (containsCSS) {
        if (palioTokenizer_cssEnabled == null)
          palioTokenizer_cssEnabled = createPalioTokenizer(false, containsCSS);
        return palioTokenizer_cssEnabled;
      }
      else {
        if (palioTokenizer == null)
          palioTokenizer = createPalioTokenizer(false, containsCSS);
        return palioTokenizer;
      }
    }
    else {
      if (containsCSS) {
        if (jpalioTokenizer_cssEnabled == null)
          jpalioTokenizer_cssEnabled = createPalioTokenizer(true, containsCSS);
        return jpalioTokenizer_cssEnabled;
      }
      else {
        if (jpalioTokenizer == null)
          jpalioTokenizer = createPalioTokenizer(true, containsCSS);
        return jpalioTokenizer;
      }
    }
  }

  private static Tokenizer createPalioTokenizer(boolean containsJPALIO, boolean containsCSS) {
    // The first and third arguments equal containsJPALIO and the second is its negation, so the
    // two settings are mutually exclusive.
    final PalioTokenizer palioTokenizer = new PalioTokenizer(containsJPALIO, !containsJPALIO, containsJPALIO);
    final Tokenizer htmlTokenizer = getHTMLTokenizer(containsCSS);
    final Tokenizer plsqlTokenizer = getPLSQLTokenizer();
    // The compound tokenizer gets the larger token range of its two sub-tokenizers. For example,
    // maxima of 20 and 15 give 20.
    int maxTokenType = Math.max(htmlTokenizer.getMaxTokenType(), plsqlTokenizer.getMaxTokenType());

    return new CompoundTokenizer(palioTokenizer, maxTokenType, htmlTokenizer) {
      // The outer token type chooses the inner tokenizer: 0 gives HTML and 2 gives PL/SQL. Any
      // other type has no inner tokenizer and is kept as is.
      protected Tokenizer getSubTokenizerForTokenType(int tokenType) {
        switch (tokenType) {
        case PalioTokenizer.HTML:
          return htmlTokenizer;
        case PalioTokenizer.SCRIPT:
          return plsqlTokenizer;
        default:
          return null;
        }
      }
    };
  }


  private static boolean eq(Object object1, Object object2) {
    return (object1 == null) ? (object2 == null) : object1.equals(object2);
  }

  // Editors programming

  public static EditorKit createEditorKit() {
    class PalioEditorKit extends SyntaxEditorKit implements ViewFactory {

      /**
       * Captured when the object is created, before getViewFactory is overridden to return this,
       * so the call still reaches the superclass factory.
       */
      ViewFactory superViewFactory = super.getViewFactory();

      public PalioEditorKit() {
      }

      public View create(Element element) {
        String elementName = element.getName();
        // Elements named "section" get a filterable vertical box; all others use the view that
        // SyntaxEditorKit would create.
        if (elementName != null && elementName.equals("section")) {
          return new FilterableBoxView(element, View.Y_AXIS);
        }
        else
          return superViewFactory.create(element);
      }

      public ViewFactory getViewFactory() {
        return this;
      }

    };

    return new PalioEditorKit();
  }

}
