/* Stand-in for torn.editor.syntax.CompoundTokenizer of the torn library (the maker's own, served
   nowhere), written from the designer's calls. */
package torn.editor.syntax;

/**
 * A main tokenizer whose tokens of some types are tokenized again by a sub-tokenizer (chosen by
 * getSubTokenizerForTokenType). Token codes: a main type without a sub-tokenizer keeps its
 * number; a sub-token gets base + mainType * (maxSubTokenType + 1) + subType, where base is one
 * past the main tokenizer's types.
 * <p>
 * State: the main tokenizer's in the low 16 bits (it must mask them off), the default
 * sub-tokenizer's in bits 16-23 (kept while other tokens come between its pieces, so markup
 * interrupted by a script carries on) and that of the other sub-tokenizers in bits 24-30 (kept
 * only while the same main type goes on, across lines).
 */
public abstract class CompoundTokenizer implements Tokenizer {
    private final Tokenizer mainTokenizer;
    private final int subTypes;
    private final Tokenizer defaultSubTokenizer;
    private final int base;

    public CompoundTokenizer(Tokenizer mainTokenizer, int maxSubTokenType, Tokenizer defaultSubTokenizer) {
        this.mainTokenizer = mainTokenizer;
        this.subTypes = maxSubTokenType + 1;
        this.defaultSubTokenizer = defaultSubTokenizer;
        this.base = mainTokenizer.getMaxTokenType() + 1;
    }

    /** The tokenizer for the text of main tokens of this type, or null to keep them whole. */
    protected abstract Tokenizer getSubTokenizerForTokenType(int tokenType);

    public TokenSet tokenizeLine(int state, char[] text, int offset, int count) {
        int mainState = state & 0xffff;
        int defaultState = (state >>> 16) & 0xff;
        int otherState = (state >>> 24) & 0x7f;
        TokenSet main = mainTokenizer.tokenizeLine(state, text, offset, count);
        TokenSet result = new TokenSet();
        int previousType = mainState;
        int pos = offset;
        for (int i = 0; i < main.size(); i++) {
            int type = main.getTokenType(i);
            int length = main.getTokenLength(i);
            Tokenizer sub = getSubTokenizerForTokenType(type);
            if (sub == null) {
                result.add(length, type);
            } else {
                boolean isDefault = sub == defaultSubTokenizer;
                int subState = isDefault ? defaultState : (type == previousType ? otherState : 0);
                TokenSet subTokens = sub.tokenizeLine(subState, text, pos, length);
                for (int j = 0; j < subTokens.size(); j++)
                    result.add(subTokens.getTokenLength(j), base + type * subTypes + subTokens.getTokenType(j));
                if (isDefault)
                    defaultState = subTokens.getEndState(subState) & 0xff;
                else
                    otherState = subTokens.getEndState(subState) & 0x7f;
            }
            previousType = type;
            pos += length;
        }
        result.setEndState((main.getEndState(mainState) & 0xffff) | (defaultState << 16) | (otherState << 24));
        return result;
    }

    public String getStyleName(int tokenType) {
        if (tokenType < base)
            return mainTokenizer.getStyleName(tokenType);
        int mainType = (tokenType - base) / subTypes;
        Tokenizer sub = getSubTokenizerForTokenType(mainType);
        return sub == null ? null : sub.getStyleName((tokenType - base) % subTypes);
    }

    public int getMaxTokenType() {
        return base + base * subTypes - 1;
    }
}
