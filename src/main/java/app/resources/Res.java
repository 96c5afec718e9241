/*
 * Android resource IDs grouped by resource type in nested holder classes, each a set of public
 * static int fields. The fields are not final, so their values are read at run time rather than
 * inlined by the compiler, any code can reassign them, and they cannot serve as switch case
 * labels. Styleable pairs int arrays of attribute IDs with plain int positions into those arrays.
 * Reading an attribute by index therefore depends on each array's order staying in step with its
 * index fields.
 */
package app.resources;

public final class Res {

    /**
     * Private constructor, like those of every nested holder: these classes only carry static
     * fields and cannot be instantiated from outside.
     */
    private Res() {

    }

    /**
     * Attribute IDs. Several of them reappear inside Styleable arrays: attr1 is in styleable37,
     * attr3 to attr8 are in styleable38, and attr2, attr9 to attr11 and attr12 are in styleable39.
     * Changing a value here without changing the matching array entry leaves the two out of step.
     */
    public static final class Attr {
        public static int attr1 = 2130968628;
        public static int attr2 = 2130969110;
        public static int attr3 = 2130969112;
        public static int attr4 = 2130969113;
        public static int attr5 = 2130969114;
        public static int attr6 = 2130969115;
        public static int attr7 = 2130969116;
        public static int attr8 = 2130969117;
        public static int attr9 = 2130969119;
        public static int attr10 = 2130969120;
        public static int attr11 = 2130969121;
        public static int attr12 = 2130969867;

        private Attr() {

        }
    }

    /**
     * Colour IDs; color1 and color2 are consecutive values, while color3 and color4 stand apart.
     */
    public static final class Color2 {
        public static int color1 = 2131100424;
        public static int color2 = 2131100425;
        public static int color3 = 2131100457;
        public static int color4 = 2131100459;

        private Color2() {

        }
    }

    /**
     * Dimension IDs. dimen1 to dimen7 form one run of consecutive values, and dimen8 to dimen22
     * form another run of fifteen.
     */
    public static final class Dimen {
        public static int dimen1 = 2131165272;
        public static int dimen2 = 2131165273;
        public static int dimen3 = 2131165274;
        public static int dimen4 = 2131165275;
        public static int dimen5 = 2131165276;
        public static int dimen6 = 2131165277;
        public static int dimen7 = 2131165278;
        public static int dimen8 = 2131165962;
        public static int dimen9 = 2131165963;
        public static int dimen10 = 2131165964;
        public static int dimen11 = 2131165965;
        public static int dimen12 = 2131165966;
        public static int dimen13 = 2131165967;
        public static int dimen14 = 2131165968;
        public static int dimen15 = 2131165969;
        public static int dimen16 = 2131165970;
        public static int dimen17 = 2131165971;
        public static int dimen18 = 2131165972;
        public static int dimen19 = 2131165973;
        public static int dimen20 = 2131165974;
        public static int dimen21 = 2131165975;
        public static int dimen22 = 2131165976;

        private Dimen() {

        }
    }

    /**
     * Drawable IDs; all twelve are consecutive values.
     */
    public static final class Drawable2 {
        public static int drawable1 = 2131231539;
        public static int drawable2 = 2131231540;
        public static int drawable3 = 2131231541;
        public static int drawable4 = 2131231542;
        public static int drawable5 = 2131231543;
        public static int drawable6 = 2131231544;
        public static int drawable7 = 2131231545;
        public static int drawable8 = 2131231546;
        public static int drawable9 = 2131231547;
        public static int drawable10 = 2131231548;
        public static int drawable11 = 2131231549;
        public static int drawable12 = 2131231550;

        private Drawable2() {

        }
    }

    /**
     * View IDs; id1 to id33 are consecutive values, and from id34 on the values have gaps between
     * them.
     */
    public static final class Id {
        public static int id1 = 2131296272;
        public static int id2 = 2131296273;
        public static int id3 = 2131296274;
        public static int id4 = 2131296275;
        public static int id5 = 2131296276;
        public static int id6 = 2131296277;
        public static int id7 = 2131296278;
        public static int id8 = 2131296279;
        public static int id9 = 2131296280;
        public static int id10 = 2131296281;
        public static int id11 = 2131296282;
        public static int id12 = 2131296283;
        public static int id13 = 2131296284;
        public static int id14 = 2131296285;
        public static int id15 = 2131296286;
        public static int id16 = 2131296287;
        public static int id17 = 2131296288;
        public static int id18 = 2131296289;
        public static int id19 = 2131296290;
        public static int id20 = 2131296291;
        public static int id21 = 2131296292;
        public static int id22 = 2131296293;
        public static int id23 = 2131296294;
        public static int id24 = 2131296295;
        public static int id25 = 2131296296;
        public static int id26 = 2131296297;
        public static int id27 = 2131296298;
        public static int id28 = 2131296299;
        public static int id29 = 2131296300;
        public static int id30 = 2131296301;
        public static int id31 = 2131296302;
        public static int id32 = 2131296303;
        public static int id33 = 2131296304;
        public static int id34 = 2131296315;
        public static int id35 = 2131296318;
        public static int id36 = 2131296321;
        public static int id37 = 2131296329;
        public static int id38 = 2131296332;
        public static int id39 = 2131296351;
        public static int id40 = 2131296366;
        public static int id41 = 2131296430;
        public static int id42 = 2131296481;
        public static int id43 = 2131296562;
        public static int id44 = 2131296603;
        public static int id45 = 2131296605;
        public static int id46 = 2131296622;
        public static int id47 = 2131296629;
        public static int id48 = 2131296678;
        public static int id49 = 2131296679;
        public static int id50 = 2131296778;
        public static int id51 = 2131296780;
        public static int id52 = 2131296781;
        public static int id53 = 2131296782;
        public static int id54 = 2131296871;
        public static int id55 = 2131296873;
        public static int id56 = 2131296987;
        public static int id57 = 2131296988;
        public static int id58 = 2131296989;
        public static int id59 = 2131296990;
        public static int id60 = 2131296994;
        public static int id61 = 2131296996;
        public static int id62 = 2131296997;
        public static int id63 = 2131296998;
        public static int id64 = 2131297000;
        public static int id65 = 2131297001;
        public static int id66 = 2131297017;
        public static int id67 = 2131297018;

        private Id() {

        }
    }

    /**
     * Holds a single animator ID.
     */
    public static final class Animator {
        public static int animator1 = 2131361863;

        private Animator() {

        }
    }

    /**
     * Layout IDs; layout2 to layout7 are consecutive values, and layout1 stands apart.
     */
    public static final class Layout {
        public static int layout1 = 2131492899;
        public static int layout2 = 2131492986;
        public static int layout3 = 2131492987;
        public static int layout4 = 2131492988;
        public static int layout5 = 2131492989;
        public static int layout6 = 2131492990;

        public static int layout7 = 2131492991;

        private Layout() {

        }
    }

    /**
     * Holds a single plurals ID.
     */
    public static final class Plurals {
        public static int plurals1 = 2131886620;

        private Plurals() {

        }
    }

    /**
     * Style IDs in two consecutive runs: style1 to style5, then style6 and style7.
     */
    public static final class Style {
        public static int style1 = 2131952135;
        public static int style2 = 2131952136;
        public static int style3 = 2131952137;
        public static int style4 = 2131952138;
        public static int style5 = 2131952139;
        public static int style6 = 2131952509;
        public static int style7 = 2131952510;

        private Style() {

        }
    }

    /**
     * Attribute ID arrays plus index fields. Index fields with no initializer take Java's default
     * of 0, so each run of indexes starts at 0 and counts up. Each run has as many entries as one
     * array has elements, and every array lists its IDs in ascending order.
     */
    public static final class Styleable {
        /**
         * styleable1 to styleable5 run from 0 to 4, matching the five entries of styleable37. For
         * example, styleable4 = 3, and position 3 of that array holds attr1's value 2130968628.
         */
        public static int styleable1;
        public static int styleable2 = 1;
        public static int styleable3 = 2;
        public static int styleable4 = 3;
        public static int styleable5 = 4;
        /**
         * styleable6 to styleable12 run from 0 to 6, matching the seven entries of styleable38.
         * For example, styleable12 = 6 points at 2130969118, the one entry in that array with no
         * Attr field.
         */
        public static int styleable6;
        public static int styleable7 = 1;
        public static int styleable8 = 2;
        public static int styleable9 = 3;
        public static int styleable10 = 4;
        public static int styleable11 = 5;
        public static int styleable12 = 6;
        /**
         * styleable13 to styleable22 run from 0 to 9, matching the ten entries of styleable39.
         */
        public static int styleable13;
        public static int styleable14 = 1;
        public static int styleable15 = 2;
        public static int styleable16 = 3;
        public static int styleable17 = 4;
        public static int styleable18 = 5;
        public static int styleable19 = 6;
        public static int styleable20 = 7;
        public static int styleable21 = 8;
        public static int styleable22 = 9;
        /**
         * styleable23 to styleable34 run from 0 to 11, matching the twelve entries of styleable40.
         */
        public static int styleable23;
        public static int styleable24 = 1;
        public static int styleable25 = 2;
        public static int styleable26 = 3;
        public static int styleable27 = 4;
        public static int styleable28 = 5;
        public static int styleable29 = 6;
        public static int styleable30 = 7;
        public static int styleable31 = 8;
        public static int styleable32 = 9;
        public static int styleable33 = 10;
        public static int styleable34 = 11;
        /**
         * styleable35 and styleable36 are 0 and 1, matching the two entries of styleable41.
         */
        public static int styleable35;
        public static int styleable36 = 1;
        /**
         * Its fourth entry is attr1, its last entry has no Attr field, and its first entry is also
         * the first entry of styleable41. Inserting or reordering entries here shifts what
         * styleable1 to styleable5 refer to.
         */
        public static int[] styleable37 = {16843173, 16843551, 16844359, 2130968628, 2130969219};
        /**
         * Holds attr3 to attr8 in order, plus one ID that sits just after attr8's value.
         */
        public static int[] styleable38 = {2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
                2130969118};
        /**
         * Five IDs come before attr2, attr9, attr10, attr11 and attr12, so those attributes sit at
         * positions 5 to 9.
         */
        public static int[] styleable39 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969110, 2130969119,
                2130969120, 2130969121, 2130969867};
        /**
         * Contains no Attr values; its twelve positions are covered by styleable23 to styleable34.
         */
        public static int[] styleable40 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Two IDs, read through positions styleable35 and styleable36.
         */
        public static int[] styleable41 = {16843173, 16844052};

        private Styleable() {

        }
    }
}
