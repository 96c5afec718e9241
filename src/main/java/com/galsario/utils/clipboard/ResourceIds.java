/*
 * Holds integer resource identifiers grouped by kind in nested holder classes: attributes,
 * booleans, colors, drawables, view IDs, integers, layouts, strings, text, styleable data and
 * styles. Every field is a public static int or int array and none is final, so any code can read
 * or overwrite it at run time. Because the values are not compile-time constants, they cannot
 * serve as switch case labels. The styleable arrays repeat several numbers that also appear in
 * AttrIds, so those two groups must be kept consistent by hand.
 */
package com.galsario.utils.clipboard;

public final class ResourceIds {

    /**
     * The private constructor here, and the matching one in each nested class, allows no
     * instances, so the classes serve only as holders of static fields.
     */
    private ResourceIds() {
    }

    /**
     * The values do not form one run: attrIdC through attrIdL step by one from 2130969112 to
     * 2130969121, attrIdB sits two below attrIdC, and the rest are spread out.
     */
    public static final class AttrIds {
        public static int attrIdA = 2130968628;
        public static int attrIdB = 2130969110;
        public static int attrIdC = 2130969112;
        public static int attrIdD = 2130969113;
        public static int attrIdE = 2130969114;
        public static int attrIdF = 2130969115;
        public static int attrIdG = 2130969116;
        public static int attrIdH = 2130969117;
        public static int attrIdI = 2130969118;
        public static int attrIdJ = 2130969119;
        public static int attrIdK = 2130969120;
        public static int attrIdL = 2130969121;
        public static int attrIdM = 2130969219;
        public static int attrIdN = 2130969458;
        public static int attrIdO = 2130969535;
        public static int attrIdP = 2130969587;
        public static int attrIdQ = 2130969867;

        private AttrIds() {
        }
    }

    /**
     * boolA and boolB differ by one, as do boolC and boolD; the two pairs are far apart.
     */
    public static final class BoolIds {
        public static int boolA = 2131099676;
        public static int boolB = 2131099677;
        public static int boolC = 2131100424;
        public static int boolD = 2131100425;

        private BoolIds() {
        }
    }

    /**
     * colorA to colorG form one consecutive run of seven values, 2131165272 to 2131165278, and
     * colorH to colorV a second run of fifteen, 2131165962 to 2131165976.
     */
    public static final class ColorIds {
        public static int colorA = 2131165272;
        public static int colorB = 2131165273;
        public static int colorC = 2131165274;
        public static int colorD = 2131165275;
        public static int colorE = 2131165276;
        public static int colorF = 2131165277;
        public static int colorG = 2131165278;
        public static int colorH = 2131165962;
        public static int colorI = 2131165963;
        public static int colorJ = 2131165964;
        public static int colorK = 2131165965;
        public static int colorL = 2131165966;
        public static int colorM = 2131165967;
        public static int colorN = 2131165968;
        public static int colorO = 2131165969;
        public static int colorP = 2131165970;
        public static int colorQ = 2131165971;
        public static int colorR = 2131165972;
        public static int colorS = 2131165973;
        public static int colorT = 2131165974;
        public static int colorU = 2131165975;
        public static int colorV = 2131165976;

        private ColorIds() {
        }
    }

    /**
     * All twelve values are consecutive, from drawableA at 2131231539 through drawableL at
     * 2131231550.
     */
    public static final class DrawableIds {
        public static int drawableA = 2131231539;
        public static int drawableB = 2131231540;
        public static int drawableC = 2131231541;
        public static int drawableD = 2131231542;
        public static int drawableE = 2131231543;
        public static int drawableF = 2131231544;
        public static int drawableG = 2131231545;
        public static int drawableH = 2131231546;
        public static int drawableI = 2131231547;
        public static int drawableJ = 2131231548;
        public static int drawableK = 2131231549;
        public static int drawableL = 2131231550;

        private DrawableIds() {
        }
    }

    /**
     * Source order does not follow numeric order: idLowerA through idLowerZ run consecutively from
     * 2131296272 to 2131296297, idUpperA continues at 2131296298, and every idLower…0 value lies
     * above the largest idUpper value.
     */
    public static final class ViewIds {
        public static int idUpperA = 2131296298;
        public static int idUpperB = 2131296299;
        public static int idUpperC = 2131296300;
        public static int idUpperD = 2131296301;
        public static int idUpperE = 2131296302;
        public static int idUpperF = 2131296303;
        public static int idUpperG = 2131296304;
        public static int idUpperH = 2131296315;
        public static int idUpperI = 2131296318;
        public static int idUpperJ = 2131296321;
        public static int idUpperK = 2131296329;
        public static int idUpperL = 2131296332;
        public static int idUpperM = 2131296351;
        public static int idUpperN = 2131296366;
        public static int idUpperO = 2131296430;
        public static int idUpperP = 2131296481;
        public static int idUpperQ = 2131296562;
        public static int idUpperR = 2131296603;
        public static int idUpperS = 2131296605;
        public static int idUpperT = 2131296622;
        public static int idUpperU = 2131296629;
        public static int idUpperV = 2131296678;
        public static int idUpperW = 2131296679;
        public static int idUpperX = 2131296778;
        public static int idUpperY = 2131296780;
        public static int idUpperZ = 2131296781;
        /**
         * Each idLowerX from A to U is paired with an idLowerX0 holding a much larger value;
         * idLowerV through idLowerZ have no such partner.
         */
        public static int idLowerA = 2131296272;
        public static int idLowerA0 = 2131296782;
        public static int idLowerB = 2131296273;
        public static int idLowerB0 = 2131296871;
        public static int idLowerC = 2131296274;
        public static int idLowerC0 = 2131296873;
        public static int idLowerD = 2131296275;
        public static int idLowerD0 = 2131296987;
        public static int idLowerE = 2131296276;
        public static int idLowerE0 = 2131296988;
        public static int idLowerF = 2131296277;
        public static int idLowerF0 = 2131296989;
        public static int idLowerG = 2131296278;
        public static int idLowerG0 = 2131296990;
        public static int idLowerH = 2131296279;
        public static int idLowerH0 = 2131296991;
        public static int idLowerI = 2131296280;
        public static int idLowerI0 = 2131296992;
        public static int idLowerJ = 2131296281;
        public static int idLowerJ0 = 2131296993;
        public static int idLowerK = 2131296282;
        public static int idLowerK0 = 2131296994;
        public static int idLowerL = 2131296283;
        public static int idLowerL0 = 2131296995;
        public static int idLowerM = 2131296284;
        public static int idLowerM0 = 2131296996;
        public static int idLowerN = 2131296285;
        public static int idLowerN0 = 2131296997;
        public static int idLowerO = 2131296286;
        public static int idLowerO0 = 2131296998;
        public static int idLowerP = 2131296287;
        public static int idLowerP0 = 2131296999;
        public static int idLowerQ = 2131296288;
        public static int idLowerQ0 = 2131297000;
        public static int idLowerR = 2131296289;
        public static int idLowerR0 = 2131297001;
        public static int idLowerS = 2131296290;
        public static int idLowerS0 = 2131297017;
        public static int idLowerT = 2131296291;
        public static int idLowerT0 = 2131297018;
        public static int idLowerU = 2131296292;
        public static int idLowerU0 = 2131297139;
        public static int idLowerV = 2131296293;
        public static int idLowerW = 2131296294;
        public static int idLowerX = 2131296295;
        public static int idLowerY = 2131296296;
        public static int idLowerZ = 2131296297;

        private ViewIds() {
        }
    }

    public static final class IntegerIds {
        public static int integerA = 2131361863;

        private IntegerIds() {
        }
    }

    /**
     * layoutB through layoutG are six consecutive values, while layoutA lies well below them.
     */
    public static final class LayoutIds {
        public static int layoutA = 2131492899;
        public static int layoutB = 2131492986;
        public static int layoutC = 2131492987;
        public static int layoutD = 2131492988;
        public static int layoutE = 2131492989;
        public static int layoutF = 2131492990;
        public static int layoutG = 2131492991;

        private LayoutIds() {
        }
    }

    public static final class StringIds {
        public static int stringA = 2131886620;

        private StringIds() {
        }
    }

    /**
     * textA to textE are consecutive, and textF and textG form a second consecutive pair.
     */
    public static final class TextIds {
        public static int textA = 2131952135;
        public static int textB = 2131952136;
        public static int textC = 2131952137;
        public static int textD = 2131952138;
        public static int textE = 2131952139;
        public static int textF = 2131952509;
        public static int textG = 2131952510;

        private TextIds() {
        }
    }

    /**
     * Index fields without an initializer take Java's default of 0 and each starts a run:
     * styleIndexUpperD begins 0 to 11 through styleIndexUpperO, styleIndexUpperQ begins 0 to 1,
     * styleIndexB 0 to 1, styleIndexE 0 to 4, styleIndexK 0 to 6 and styleIndexS 0 to 7.
     */
    public static final class StyleableIds {
        /**
         * These hold 8 and 9, the same values as styleIndexUpperL and styleIndexUpperM further
         * down.
         */
        public static int styleIndexUpperA = 8;
        public static int styleIndexUpperB = 9;
        public static int styleIndexUpperD;
        public static int styleIndexUpperE = 1;
        public static int styleIndexUpperF = 2;
        public static int styleIndexUpperG = 3;
        public static int styleIndexUpperH = 4;
        public static int styleIndexUpperI = 5;
        public static int styleIndexUpperJ = 6;
        public static int styleIndexUpperK = 7;
        public static int styleIndexUpperL = 8;
        public static int styleIndexUpperM = 9;
        public static int styleIndexUpperN = 10;
        public static int styleIndexUpperO = 11;
        public static int styleIndexUpperQ;
        public static int styleIndexUpperR = 1;
        public static int styleIndexB;
        public static int styleIndexC = 1;
        public static int styleIndexE;
        public static int styleIndexF = 1;
        public static int styleIndexG = 2;
        public static int styleIndexH = 3;
        public static int styleIndexI = 4;
        public static int styleIndexK;
        public static int styleIndexL = 1;
        public static int styleIndexM = 2;
        public static int styleIndexN = 3;
        public static int styleIndexO = 4;
        public static int styleIndexP = 5;
        public static int styleIndexQ = 6;
        public static int styleIndexS;
        public static int styleIndexT = 1;
        public static int styleIndexU = 2;
        public static int styleIndexV = 3;
        public static int styleIndexW = 4;
        public static int styleIndexX = 5;
        public static int styleIndexY = 6;
        public static int styleIndexZ = 7;
        /**
         * Each array is in ascending order. styleableAttrs holds the values of attrIdO and
         * attrIdP, styleableColors ends with attrIdA and attrIdM, styleableDimens is attrIdC
         * through attrIdI in order, and styleableViews ends with attrIdB, attrIdJ, attrIdK,
         * attrIdL and attrIdQ. The arrays hold copies of those numbers rather than references to
         * the fields, so reassigning an AttrIds field leaves the arrays unchanged. The arrays are
         * also public and mutable, and any write to an element is visible to every reader.
         */
        public static int[] styleableAttrs = {2130969535, 2130969587};
        public static int[] styleableColors = {16843173, 16843551, 16844359, 2130968628, 2130969219};
        public static int[] styleableDimens = {2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969118};
        public static int[] styleableViews = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969110, 2130969119, 2130969120, 2130969121, 2130969867};
        public static int[] styleableLayouts = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * The first entry, 16843173, is also the first entry of styleableColors.
         */
        public static int[] styleablePadding = {16843173, 16844052};

        private StyleableIds() {
        }
    }

    public static final class StyleIds {
        public static int styleA = 2132082698;

        private StyleIds() {
        }
    }
}
