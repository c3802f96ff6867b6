/*
 * Checks Parser's static extraction on small package texts. Declarations are read from a spec even
 * when a name sits on the line after FUNCTION, and overloads keep their own parameter names.
 * Bodies are matched by routine kind, name and parameter names, so each overload gets its own body
 * whatever its position. The checks also cover parameterless procedures, parameters with user
 * types or := defaults, and bodies closed by "END name;".
 */
package designer.functions;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Overloaded functions are told apart by their parameters when their body is looked up. */
class ParserTest {
    /**
     * The first fmt declaration breaks the line after FUNCTION.
     */
    static final String SPEC = "PACKAGE fmt_pkg AS\n  FUNCTION\n    fmt(a NUMBER) RETURN VARCHAR2;\n"
            + "  FUNCTION fmt(a NUMBER, pattern VARCHAR2) RETURN VARCHAR2;\nEND;\n";
    static final String ONE = "FUNCTION fmt(a NUMBER) RETURN VARCHAR2 IS\n  BEGIN\n    RETURN to_char(a);\n  END;";
    static final String TWO = "FUNCTION fmt(a NUMBER, pattern VARCHAR2) RETURN VARCHAR2 IS\n  BEGIN\n"
            + "    IF pattern IS NULL THEN RETURN fmt(a); END IF;\n    RETURN to_char(a, pattern);\n  END;";

    @Test
    void overloadsGetTheBodyWithTheirOwnParameters() throws Exception {
        List functions = Parser.extractFunctionDeclarations(new ModuleInfo(null, "FMT_PKG"), SPEC);
        assertEquals("[fmt, fmt]", functions.toString());
        FunctionInfo one = (FunctionInfo) functions.get(0), two = (FunctionInfo) functions.get(1);
        assertEquals(List.of("a"), one.getParameterNames());
        assertEquals(List.of("a", "pattern"), two.getParameterNames());
        // TWO comes first, so matching by name alone would hand ONE's lookup the wrong body.
        String body = "PACKAGE BODY fmt_pkg AS\n  " + TWO + "\n  " + ONE + "\nEND;\n";
        assertEquals(ONE, Parser.extractFunctionSource(body, "FUNCTION", "fmt", one.getParameterNames()));
        assertEquals(TWO, Parser.extractFunctionSource(body, "FUNCTION", "fmt", two.getParameterNames()));
        // A wrong routine kind finds no body and gives null.
        assertNull(Parser.extractFunctionSource(body, "PROCEDURE", "fmt", one.getParameterNames()));
    }

    @Test
    void routinesWithoutParametersWithTypeNamesOrClosedByEndNameGetTheirBody() throws Exception {
        String refresh = "PROCEDURE refresh IS\n  BEGIN\n    NULL;\n  END;";
        String pick = "FUNCTION pick(c my_type, d NUMBER := dflt) RETURN NUMBER IS\n  BEGIN\n    RETURN d;\n  END;";
        // The expected text ends with "END twice;", so a closing name stays in the body.
        String twice = "FUNCTION twice(n NUMBER) RETURN NUMBER IS\n  BEGIN\n    RETURN 2 * n;\n  END twice;";
        String body = "PACKAGE BODY util AS\n  " + twice + "\n  " + refresh + "\n  " + pick + "\nEND util;\n";
        assertEquals(refresh, Parser.extractFunctionSource(body, "PROCEDURE", "refresh", List.of()));
        assertEquals(pick, Parser.extractFunctionSource(body, "FUNCTION", "pick", List.of("c", "d")));
        assertEquals(twice, Parser.extractFunctionSource(body, "FUNCTION", "twice", List.of("n")));
    }
}
