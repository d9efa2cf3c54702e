/*
 * Gives each token kind of the rule grammar an integer code, and pairs the codes with tokenImage,
 * the printable form of each kind, indexed by that code.
 */
package au.gov.jalritia.stats.business.dv.parser.engine;

public interface RuleGrammarConstants {

    int EOF = 0;
    /**
     * Codes 1 to 3, space, tab and carriage return, appear only in tokenImage and have no
     * constant; code 4 is the newline.
     */
    int EOL = 4;
    int PLUS = 5;
    int MINUS = 6;
    int MULTIPLY = 7;
    int DIVIDE = 8;
    int EXP = 9;
    int AND = 10;
    int OR = 11;
    int EQUAL_TO = 12;
    int ALMOST_EQUAL_TO = 13;
    int NOT_EQUAL_TO = 14;
    int GREATER_THAN = 15;
    int GREATER_THAN_OR_EQUAL_TO = 16;
    int LESS_THAN = 17;
    int LESS_THAN_OR_EQUAL_TO = 18;
    int CONSTANT = 19;
    int FLOAT = 20;
    int INTEGER = 21;
    int DIGIT = 22;
    int STRING_CONSTANT = 23;
    int LETTER = 24;
    int UNDERSCORE = 25;
    int IDENTIFIER = 26;
    int SCOPED_IDENTIFIER = 27;
    int SCOPE = 28;
    int FORM_SCOPE = 29;
    int RPTSUB_SCOPE = 30;
    int CONTYPE_SCOPE = 31;
    int ENTITY_SCOPE = 32;
    int TIME_SCOPE = 33;
    int RANGE = 34;
    int PERIOD = 35;
    int YEAR = 36;
    int MONTH = 37;
    int QUARTER = 38;
    int WEEK = 39;

    int DEFAULT = 0;

    /**
     * Index by token code, for example tokenImage[PLUS] holds the quoted plus sign; entries 40 to
     * 42, the parentheses and comma, have no named constant.
     */
    String[] tokenImage = {"<EOF>", "\" \"", "\"\\t\"", "\"\\r\"",
            "\"\\n\"", "\"+\"", "\"-\"", "\"*\"", "\"/\"", "\"^\"", "\"&\"",
            "\"|\"", "\"=\"", "\"~=\"", "\"<>\"", "\">\"", "\">=\"", "\"<\"",
            "\"<=\"", "<CONSTANT>", "<FLOAT>", "<INTEGER>", "<DIGIT>",
            "<STRING_CONSTANT>", "<LETTER>", "<UNDERSCORE>", "<IDENTIFIER>",
            "<SCOPED_IDENTIFIER>", "<SCOPE>", "<FORM_SCOPE>",
            "<RPTSUB_SCOPE>", "<CONTYPE_SCOPE>", "<ENTITY_SCOPE>",
            "<TIME_SCOPE>", "<RANGE>", "<PERIOD>", "<YEAR>", "<MONTH>",
            "<QUARTER>", "<WEEK>", "\"(\"", "\")\"", "\",\"",
    };
}
