/*
 * Collects int ids in nested holder classes so that other code can read them as static fields,
 * such as AppResources.StringIds.a or AppResources.Ids.seek_bar. Most holders list hexadecimal
 * literals under short names that run in a fixed letter sequence. Others, and the tail of several,
 * copy named fields from app.resource.R when the holder is initialized. None of the holders has
 * methods or instances, and each field is a public static int, or an int array in Styleable, that
 * is not final. So the fields are read at run time, not inlined into callers, and any code can
 * reassign them for every later reader. The holders share no state, and no call order is needed
 * beyond the JVM initializing each holder on first use.
 */
package app.resource;

/**
 * The outer class only gives the nested holders a namespace: it is final and has no fields of its
 * own, so a reference like AppResources.IdIds.a names the holder first and the field second.
 * AppResources declares no member called R, and the file imports nothing, so a bare R in a holder
 * without an R field of its own resolves to the type app.resource.R in this package.
 */
public final class AppResources {

	/**
	 * The private constructor stops instances from being made outside this file. Code inside
	 * AppResources, including the nested holders, could still call it, because Java lets an outer
	 * class and its nested classes reach each other's private members.
	 */
	private AppResources() {
	}

	/**
	 * Four literals, a through d, with consecutive values from 0x7f01002e to 0x7f010031, so each
	 * field is one more than the one before it. Each value is written out, not computed, so
	 * inserting a field in the middle would not shift the others.
	 */
	public static final class AttrIds {
		/**
		 * These assignments run during this holder's static initialization, which the JVM performs
		 * once, the first time any AttrIds field is read or written. Reading AttrIds.a therefore
		 * initializes AttrIds alone and never forces the other holders to load.
		 */
		public static int a			= 0x7f01002e;
		public static int b			= 0x7f01002f;
		public static int c			= 0x7f010030;
		public static int d			= 0x7f010031;

		private AttrIds() {
		}
	}

	/**
	 * Ten literals, a through j, in two runs: a and b are 0x7f03000a and 0x7f03000b, then c
	 * through j climb by one from 0x7f030011 to 0x7f030018. No field here holds the values
	 * 0x7f03000c through 0x7f030010, so searching this holder for one of them finds nothing.
	 */
	public static final class BoolIds {
		/**
		 * These fields are not final, so they are not constant expressions. They cannot label a
		 * switch case, and a caller that reads BoolIds.a gets the field's current value, including
		 * any value assigned after initialization.
		 */
		public static int a			= 0x7f03000a;
		public static int b			= 0x7f03000b;
		public static int c			= 0x7f030011;
		public static int d			= 0x7f030012;
		public static int e			= 0x7f030013;
		public static int f			= 0x7f030014;
		public static int g			= 0x7f030015;
		public static int h			= 0x7f030016;
		public static int i			= 0x7f030017;
		public static int j			= 0x7f030018;

		/**
		 * With a private constructor and a final class, BoolIds can be neither instantiated nor
		 * subclassed from outside this file, so its values are reached only as static fields such
		 * as BoolIds.c.
		 */
		private BoolIds() {
		}
	}

	/**
	 * Nine literals, a through i, climbing by one from 0x7f040422 to 0x7f04042a. The same nine
	 * numbers appear in the same order in the literal array Styleable.colorIndices, so ColorIds.a
	 * equals colorIndices[0] and ColorIds.i equals colorIndices[8]. The two sides are separate
	 * literals, so editing one leaves the other unchanged.
	 */
	public static final class ColorIds {
		public static int a			= 0x7f040422;
		public static int b			= 0x7f040423;
		public static int c			= 0x7f040424;
		public static int d			= 0x7f040425;
		public static int e			= 0x7f040426;
		public static int f			= 0x7f040427;
		public static int g			= 0x7f040428;
		public static int h			= 0x7f040429;
		/**
		 * This is the last and largest value here, 0x7f04042a, and Styleable.indexEight selects
		 * the same number from colorIndices.
		 */
		public static int i			= 0x7f04042a;

		private ColorIds() {
		}
	}

	/**
	 * One field copied from R, followed by 49 literals named a through z and then A through W, all
	 * beginning 0x7f06 and rising in declaration order. The R-based field reads
	 * app.resource.R.drawable, so toast_background holds a drawable id taken from R, not a value
	 * from the literal list below.
	 */
	public static final class DimenIds {
		/**
		 * The package-qualified name is required here. This holder declares an int field named R
		 * further down, and when a simple name could mean either a variable or a type, Java picks
		 * the variable. A bare R.drawable would therefore try to read a member of that int and
		 * fail to compile.
		 */
		public static int toast_background = app.resource.R.drawable.toast_background;
		/**
		 * The names carry no link to the values. a is 0x7f06001b and b is 0x7f060024, a step of
		 * nine, while later neighbours such as f and g differ by one. To find the field for a
		 * given number, search for the literal instead of counting positions.
		 */
		public static int a			= 0x7f06001b;
		public static int b			= 0x7f060024;
		public static int c			= 0x7f060025;
		public static int d			= 0x7f060035;
		public static int e			= 0x7f060062;
		public static int f			= 0x7f060069;
		public static int g			= 0x7f06006a;
		public static int h			= 0x7f06006d;
		public static int i			= 0x7f06006e;
		public static int j			= 0x7f06006f;
		public static int k			= 0x7f060070;
		public static int l			= 0x7f060071;
		public static int m			= 0x7f060072;
		public static int n			= 0x7f060073;
		public static int o			= 0x7f060074;
		public static int p			= 0x7f060075;
		public static int q			= 0x7f060076;
		public static int r			= 0x7f060077;
		public static int s			= 0x7f060078;
		/**
		 * The values jump here from s at 0x7f060078 to t at 0x7f0602cd while the names keep their
		 * order. The run t through w then climbs by one up to 0x7f0602d0, and x restarts at
		 * 0x7f060317.
		 */
		public static int t			= 0x7f0602cd;
		public static int u			= 0x7f0602ce;
		public static int v			= 0x7f0602cf;
		public static int w			= 0x7f0602d0;
		public static int x			= 0x7f060317;
		public static int y			= 0x7f060318;
		public static int z			= 0x7f060319;
		public static int A			= 0x7f06031a;
		public static int B			= 0x7f06031b;
		/**
		 * There is a jump from B at 0x7f06031b to C at 0x7f060325. Smaller jumps follow after E,
		 * at 0x7f060327 to 0x7f06032e, and after H, at 0x7f060330 to 0x7f060332.
		 */
		public static int C			= 0x7f060325;
		public static int D			= 0x7f060326;
		public static int E			= 0x7f060327;
		public static int F			= 0x7f06032e;
		public static int G			= 0x7f06032f;
		public static int H			= 0x7f060330;
		public static int I			= 0x7f060332;
		public static int J			= 0x7f060333;
		public static int K			= 0x7f060334;
		public static int L			= 0x7f06033b;
		public static int M			= 0x7f06033c;
		public static int N			= 0x7f06033f;
		public static int O			= 0x7f060340;
		public static int P			= 0x7f060341;
		public static int Q			= 0x7f060342;
		/**
		 * This int field named R is why toast_background above spells out app.resource.R. Adding a
		 * field named R to any other holder would break that holder's bare R references in the
		 * same way.
		 */
		public static int R			= 0x7f060343;
		public static int S			= 0x7f060344;
		public static int T			= 0x7f060345;
		public static int U			= 0x7f060346;
		public static int V			= 0x7f060347;
		/**
		 * W is the last literal and the largest value in this holder, 0x7f060348. It ends the run
		 * that climbs by one from N at 0x7f06033f.
		 */
		public static int W			= 0x7f060348;

		/**
		 * The JVM initializes DimenIds, running every assignment above, on first static access
		 * without ever calling this constructor. The constructor exists only to keep the holder
		 * from being instantiated.
		 */
		private DimenIds() {
		}
	}

	/**
	 * 32 literals, named a through z and then A through F, all beginning 0x7f07 and rising in
	 * declaration order. a and b are 0x7f070051 and 0x7f070052, and c jumps to 0x7f070096. The
	 * drawable ids that are read from R live elsewhere: DimenIds.toast_background, the named tail
	 * of LayoutIds, and the Drawable holder near the end.
	 */
	public static final class DrawableIds {
		public static int a			= 0x7f070051;
		public static int b			= 0x7f070052;
		public static int c			= 0x7f070096;
		public static int d			= 0x7f070244;
		/**
		 * Between d at 0x7f070244 and e at 0x7f070319 lies one of the larger steps in this holder.
		 * f and g then sit at 0x7f070323 and 0x7f070324.
		 */
		public static int e			= 0x7f070319;
		public static int f			= 0x7f070323;
		public static int g			= 0x7f070324;
		public static int h			= 0x7f07032c;
		public static int i			= 0x7f07032d;
		public static int j			= 0x7f07032e;
		public static int k			= 0x7f07032f;
		public static int l			= 0x7f070330;
		public static int m			= 0x7f070331;
		public static int n			= 0x7f070332;
		public static int o			= 0x7f070333;
		public static int p			= 0x7f070334;
		public static int q			= 0x7f070335;
		public static int r			= 0x7f070336;
		/**
		 * The values skip from r at 0x7f070336 to s at 0x7f07033f, then s through F climb by one
		 * with no gap up to 0x7f07034c.
		 */
		public static int s			= 0x7f07033f;
		public static int t			= 0x7f070340;
		public static int u			= 0x7f070341;
		public static int v			= 0x7f070342;
		public static int w			= 0x7f070343;
		public static int x			= 0x7f070344;
		public static int y			= 0x7f070345;
		public static int z			= 0x7f070346;
		public static int A			= 0x7f070347;
		public static int B			= 0x7f070348;
		public static int C			= 0x7f070349;
		public static int D			= 0x7f07034a;
		public static int E			= 0x7f07034b;
		public static int F			= 0x7f07034c;

		/**
		 * No holder in this file calls its own constructor. Removing this one would give the class
		 * an implicit public constructor but would not change any field value.
		 */
		private DrawableIds() {
		}
	}

	/**
	 * The largest holder: 1025 literals, each beginning 0x7f08, followed by six fields read from
	 * R.drawable and one read from R.layout. The literal names use a two-part sequence: first the
	 * 52 single letters a to z and A to Z, then the same letters with suffix 0, then suffixes 1
	 * through 9, then letter suffixes from a onward, stopping at Ki. By that pattern c0 is the
	 * 55th literal, but its value, 0x7f080138, can still only be read from its own line.
	 */
	public static final class LayoutIds {
		/**
		 * The values start at 0x7f0800f6 for a. b jumps to 0x7f0800f9, the run b through h climbs
		 * by one to 0x7f0800ff, and then i restarts at 0x7f080108.
		 */
		public static int a			= 0x7f0800f6;
		public static int b			= 0x7f0800f9;
		public static int c			= 0x7f0800fa;
		public static int d			= 0x7f0800fb;
		public static int e			= 0x7f0800fc;
		public static int f			= 0x7f0800fd;
		public static int g			= 0x7f0800fe;
		public static int h			= 0x7f0800ff;
		public static int i			= 0x7f080108;
		public static int j			= 0x7f080109;
		public static int k			= 0x7f08010a;
		public static int l			= 0x7f08010b;
		public static int m			= 0x7f08010c;
		public static int n			= 0x7f08010d;
		public static int o			= 0x7f08010e;
		public static int p			= 0x7f08010f;
		public static int q			= 0x7f080110;
		public static int r			= 0x7f080111;
		public static int s			= 0x7f080112;
		public static int t			= 0x7f080113;
		/**
		 * There is a gap between t at 0x7f080113 and u at 0x7f080116. From u the values climb by
		 * one for a long stretch, so u0, 52 names later, is exactly 52 higher at 0x7f08014a.
		 */
		public static int u			= 0x7f080116;
		public static int v			= 0x7f080117;
		public static int w			= 0x7f080118;
		public static int x			= 0x7f080119;
		public static int y			= 0x7f08011a;
		public static int z			= 0x7f08011b;
		public static int A			= 0x7f08011c;
		public static int B			= 0x7f08011d;
		public static int C			= 0x7f08011e;
		public static int D			= 0x7f08011f;
		public static int E			= 0x7f080120;
		public static int F			= 0x7f080121;
		public static int G			= 0x7f080122;
		public static int H			= 0x7f080123;
		public static int I			= 0x7f080124;
		public static int J			= 0x7f080125;
		public static int K			= 0x7f080126;
		public static int L			= 0x7f080127;
		public static int M			= 0x7f080128;
		public static int N			= 0x7f080129;
		public static int O			= 0x7f08012a;
		public static int P			= 0x7f08012b;
		public static int Q			= 0x7f08012c;
		public static int R			= 0x7f08012d;
		public static int S			= 0x7f08012e;
		public static int T			= 0x7f08012f;
		public static int U			= 0x7f080130;
		public static int V			= 0x7f080131;
		public static int W			= 0x7f080132;
		public static int X			= 0x7f080133;
		public static int Y			= 0x7f080134;
		public static int Z			= 0x7f080135;
		/**
		 * This is the first name with suffix 0. Its value, 0x7f080136, is one more than Z at
		 * 0x7f080135, so the change of suffix does not mark any break in the numbers.
		 */
		public static int a0		= 0x7f080136;
		public static int b0		= 0x7f080137;
		public static int c0		= 0x7f080138;
		public static int d0		= 0x7f080139;
		public static int e0		= 0x7f08013a;
		public static int f0		= 0x7f08013b;
		public static int g0		= 0x7f08013c;
		public static int h0		= 0x7f08013d;
		public static int i0		= 0x7f08013e;
		public static int j0		= 0x7f08013f;
		public static int k0		= 0x7f080140;
		public static int l0		= 0x7f080141;
		public static int m0		= 0x7f080142;
		public static int n0		= 0x7f080143;
		public static int o0		= 0x7f080144;
		public static int p0		= 0x7f080145;
		public static int q0		= 0x7f080146;
		public static int r0		= 0x7f080147;
		public static int s0		= 0x7f080148;
		public static int t0		= 0x7f080149;
		public static int u0		= 0x7f08014a;
		public static int v0		= 0x7f08014b;
		public static int w0		= 0x7f08014c;
		public static int x0		= 0x7f08014d;
		public static int y0		= 0x7f08014e;
		public static int z0		= 0x7f08014f;
		public static int A0		= 0x7f080150;
		public static int B0		= 0x7f080151;
		public static int C0		= 0x7f080152;
		public static int D0		= 0x7f080153;
		public static int E0		= 0x7f080154;
		public static int F0		= 0x7f080155;
		public static int G0		= 0x7f080156;
		public static int H0		= 0x7f080157;
		public static int I0		= 0x7f080158;
		public static int J0		= 0x7f080159;
		public static int K0		= 0x7f08015a;
		public static int L0		= 0x7f08015b;
		public static int M0		= 0x7f08015c;
		public static int N0		= 0x7f08015d;
		public static int O0		= 0x7f08015e;
		public static int P0		= 0x7f08015f;
		public static int Q0		= 0x7f080160;
		public static int R0		= 0x7f080161;
		public static int S0		= 0x7f080162;
		public static int T0		= 0x7f080163;
		public static int U0		= 0x7f080164;
		public static int V0		= 0x7f080165;
		public static int W0		= 0x7f080166;
		public static int X0		= 0x7f080167;
		public static int Y0		= 0x7f080168;
		public static int Z0		= 0x7f080169;
		public static int a1		= 0x7f08016a;
		public static int b1		= 0x7f08016b;
		public static int c1		= 0x7f08016c;
		public static int d1		= 0x7f08016d;
		public static int e1		= 0x7f08016e;
		public static int f1		= 0x7f08016f;
		public static int g1		= 0x7f080170;
		public static int h1		= 0x7f080171;
		public static int i1		= 0x7f080172;
		public static int j1		= 0x7f080173;
		public static int k1		= 0x7f080174;
		public static int l1		= 0x7f080175;
		public static int m1		= 0x7f080176;
		public static int n1		= 0x7f080177;
		public static int o1		= 0x7f080178;
		public static int p1		= 0x7f080179;
		public static int q1		= 0x7f08017a;
		public static int r1		= 0x7f08017b;
		public static int s1		= 0x7f08017c;
		public static int t1		= 0x7f08017d;
		public static int u1		= 0x7f08017e;
		public static int v1		= 0x7f08017f;
		public static int w1		= 0x7f080180;
		public static int x1		= 0x7f080181;
		public static int y1		= 0x7f080182;
		public static int z1		= 0x7f080183;
		public static int A1		= 0x7f080184;
		public static int B1		= 0x7f080185;
		public static int C1		= 0x7f080186;
		public static int D1		= 0x7f080187;
		public static int E1		= 0x7f080188;
		public static int F1		= 0x7f080189;
		public static int G1		= 0x7f08018a;
		public static int H1		= 0x7f08018b;
		public static int I1		= 0x7f08018c;
		public static int J1		= 0x7f08018d;
		public static int K1		= 0x7f08018e;
		public static int L1		= 0x7f08018f;
		public static int M1		= 0x7f080190;
		public static int N1		= 0x7f080191;
		public static int O1		= 0x7f080192;
		public static int P1		= 0x7f080193;
		public static int Q1		= 0x7f080194;
		public static int R1		= 0x7f080195;
		public static int S1		= 0x7f080196;
		public static int T1		= 0x7f080197;
		public static int U1		= 0x7f080198;
		public static int V1		= 0x7f080199;
		public static int W1		= 0x7f08019a;
		public static int X1		= 0x7f08019b;
		public static int Y1		= 0x7f08019c;
		public static int Z1		= 0x7f08019d;
		public static int a2		= 0x7f08019e;
		public static int b2		= 0x7f08019f;
		public static int c2		= 0x7f0801a0;
		public static int d2		= 0x7f0801a1;
		public static int e2		= 0x7f0801a2;
		public static int f2		= 0x7f0801a3;
		public static int g2		= 0x7f0801a4;
		public static int h2		= 0x7f0801a5;
		public static int i2		= 0x7f0801a6;
		public static int j2		= 0x7f0801a7;
		public static int k2		= 0x7f0801a8;
		public static int l2		= 0x7f0801a9;
		public static int m2		= 0x7f0801aa;
		public static int n2		= 0x7f0801ab;
		public static int o2		= 0x7f0801ac;
		public static int p2		= 0x7f0801ad;
		public static int q2		= 0x7f0801ae;
		public static int r2		= 0x7f0801af;
		public static int s2		= 0x7f0801b0;
		public static int t2		= 0x7f0801b1;
		public static int u2		= 0x7f0801b2;
		public static int v2		= 0x7f0801b3;
		public static int w2		= 0x7f0801b4;
		public static int x2		= 0x7f0801b5;
		public static int y2		= 0x7f0801b6;
		public static int z2		= 0x7f0801b7;
		public static int A2		= 0x7f0801b8;
		public static int B2		= 0x7f0801b9;
		public static int C2		= 0x7f0801ba;
		public static int D2		= 0x7f0801bb;
		public static int E2		= 0x7f0801bc;
		public static int F2		= 0x7f0801bd;
		public static int G2		= 0x7f0801be;
		public static int H2		= 0x7f0801bf;
		public static int I2		= 0x7f0801c0;
		public static int J2		= 0x7f0801c1;
		public static int K2		= 0x7f0801c2;
		public static int L2		= 0x7f0801c3;
		public static int M2		= 0x7f0801c4;
		public static int N2		= 0x7f0801c5;
		/**
		 * N2 ends at 0x7f0801c5 and O2 resumes at 0x7f0801cd, eight higher. Similar gaps follow
		 * after p3 at 0x7f0801e8, E3 at 0x7f0801f8 and X3 at 0x7f08020d, while the names continue
		 * without a break.
		 */
		public static int O2		= 0x7f0801cd;
		public static int P2		= 0x7f0801ce;
		public static int Q2		= 0x7f0801cf;
		public static int R2		= 0x7f0801d0;
		public static int S2		= 0x7f0801d1;
		public static int T2		= 0x7f0801d2;
		public static int U2		= 0x7f0801d3;
		public static int V2		= 0x7f0801d4;
		public static int W2		= 0x7f0801d5;
		public static int X2		= 0x7f0801d6;
		public static int Y2		= 0x7f0801d7;
		public static int Z2		= 0x7f0801d8;
		public static int a3		= 0x7f0801d9;
		public static int b3		= 0x7f0801da;
		public static int c3		= 0x7f0801db;
		public static int d3		= 0x7f0801dc;
		public static int e3		= 0x7f0801dd;
		public static int f3		= 0x7f0801de;
		public static int g3		= 0x7f0801df;
		public static int h3		= 0x7f0801e0;
		public static int i3		= 0x7f0801e1;
		public static int j3		= 0x7f0801e2;
		public static int k3		= 0x7f0801e3;
		public static int l3		= 0x7f0801e4;
		public static int m3		= 0x7f0801e5;
		public static int n3		= 0x7f0801e6;
		public static int o3		= 0x7f0801e7;
		public static int p3		= 0x7f0801e8;
		public static int q3		= 0x7f0801ea;
		public static int r3		= 0x7f0801eb;
		public static int s3		= 0x7f0801ec;
		public static int t3		= 0x7f0801ed;
		public static int u3		= 0x7f0801ee;
		public static int v3		= 0x7f0801ef;
		public static int w3		= 0x7f0801f0;
		public static int x3		= 0x7f0801f1;
		public static int y3		= 0x7f0801f2;
		public static int z3		= 0x7f0801f3;
		public static int A3		= 0x7f0801f4;
		public static int B3		= 0x7f0801f5;
		public static int C3		= 0x7f0801f6;
		public static int D3		= 0x7f0801f7;
		public static int E3		= 0x7f0801f8;
		public static int F3		= 0x7f0801fb;
		public static int G3		= 0x7f0801fc;
		public static int H3		= 0x7f0801fd;
		public static int I3		= 0x7f0801fe;
		public static int J3		= 0x7f0801ff;
		public static int K3		= 0x7f080200;
		public static int L3		= 0x7f080201;
		public static int M3		= 0x7f080202;
		public static int N3		= 0x7f080203;
		public static int O3		= 0x7f080204;
		public static int P3		= 0x7f080205;
		public static int Q3		= 0x7f080206;
		public static int R3		= 0x7f080207;
		public static int S3		= 0x7f080208;
		public static int T3		= 0x7f080209;
		public static int U3		= 0x7f08020a;
		public static int V3		= 0x7f08020b;
		public static int W3		= 0x7f08020c;
		public static int X3		= 0x7f08020d;
		public static int Y3		= 0x7f080215;
		public static int Z3		= 0x7f080216;
		public static int a4		= 0x7f080217;
		public static int b4		= 0x7f080218;
		public static int c4		= 0x7f080219;
		/**
		 * Here c4 at 0x7f080219 is followed by d4 at 0x7f08021f. Further on, short skips appear
		 * after x4 at 0x7f080233, J4 at 0x7f080240 and S4 at 0x7f08024b, each one splitting the
		 * climbing runs.
		 */
		public static int d4		= 0x7f08021f;
		public static int e4		= 0x7f080220;
		public static int f4		= 0x7f080221;
		public static int g4		= 0x7f080222;
		public static int h4		= 0x7f080223;
		public static int i4		= 0x7f080224;
		public static int j4		= 0x7f080225;
		public static int k4		= 0x7f080226;
		public static int l4		= 0x7f080227;
		public static int m4		= 0x7f080228;
		public static int n4		= 0x7f080229;
		public static int o4		= 0x7f08022a;
		public static int p4		= 0x7f08022b;
		public static int q4		= 0x7f08022c;
		public static int r4		= 0x7f08022d;
		public static int s4		= 0x7f08022e;
		public static int t4		= 0x7f08022f;
		public static int u4		= 0x7f080230;
		public static int v4		= 0x7f080231;
		public static int w4		= 0x7f080232;
		public static int x4		= 0x7f080233;
		public static int y4		= 0x7f080235;
		public static int z4		= 0x7f080236;
		public static int A4		= 0x7f080237;
		public static int B4		= 0x7f080238;
		public static int C4		= 0x7f080239;
		public static int D4		= 0x7f08023a;
		public static int E4		= 0x7f08023b;
		public static int F4		= 0x7f08023c;
		public static int G4		= 0x7f08023d;
		public static int H4		= 0x7f08023e;
		public static int I4		= 0x7f08023f;
		public static int J4		= 0x7f080240;
		public static int K4		= 0x7f080243;
		public static int L4		= 0x7f080244;
		public static int M4		= 0x7f080245;
		public static int N4		= 0x7f080246;
		public static int O4		= 0x7f080247;
		public static int P4		= 0x7f080248;
		public static int Q4		= 0x7f080249;
		public static int R4		= 0x7f08024a;
		public static int S4		= 0x7f08024b;
		public static int T4		= 0x7f08024f;
		public static int U4		= 0x7f080250;
		public static int V4		= 0x7f080251;
		public static int W4		= 0x7f080252;
		public static int X4		= 0x7f080253;
		public static int Y4		= 0x7f080254;
		public static int Z4		= 0x7f080255;
		public static int a5		= 0x7f080256;
		public static int b5		= 0x7f080257;
		public static int c5		= 0x7f080258;
		public static int d5		= 0x7f080259;
		public static int e5		= 0x7f08025a;
		public static int f5		= 0x7f08025b;
		public static int g5		= 0x7f08025c;
		public static int h5		= 0x7f08025d;
		/**
		 * Between h5 and c6 the values skip several times: h5 0x7f08025d to i5 0x7f080262, k5
		 * 0x7f080264 to l5 0x7f080266, o5 0x7f080269 to p5 0x7f08026f, and b6 0x7f080295 to c6
		 * 0x7f080297.
		 */
		public static int i5		= 0x7f080262;
		public static int j5		= 0x7f080263;
		public static int k5		= 0x7f080264;
		public static int l5		= 0x7f080266;
		public static int m5		= 0x7f080267;
		public static int n5		= 0x7f080268;
		public static int o5		= 0x7f080269;
		public static int p5		= 0x7f08026f;
		public static int q5		= 0x7f080270;
		public static int r5		= 0x7f080271;
		public static int s5		= 0x7f080272;
		public static int t5		= 0x7f080273;
		public static int u5		= 0x7f080274;
		public static int v5		= 0x7f080275;
		public static int w5		= 0x7f080276;
		public static int x5		= 0x7f080277;
		public static int y5		= 0x7f080278;
		public static int z5		= 0x7f080279;
		public static int A5		= 0x7f08027a;
		public static int B5		= 0x7f08027b;
		public static int C5		= 0x7f08027c;
		public static int D5		= 0x7f08027d;
		public static int E5		= 0x7f08027e;
		public static int F5		= 0x7f08027f;
		public static int G5		= 0x7f080280;
		public static int H5		= 0x7f080281;
		public static int I5		= 0x7f080282;
		public static int J5		= 0x7f080283;
		public static int K5		= 0x7f080284;
		public static int L5		= 0x7f080285;
		public static int M5		= 0x7f080286;
		public static int N5		= 0x7f080287;
		public static int O5		= 0x7f080288;
		public static int P5		= 0x7f080289;
		public static int Q5		= 0x7f08028a;
		public static int R5		= 0x7f08028b;
		public static int S5		= 0x7f08028c;
		public static int T5		= 0x7f08028d;
		public static int U5		= 0x7f08028e;
		public static int V5		= 0x7f08028f;
		public static int W5		= 0x7f080290;
		public static int X5		= 0x7f080291;
		public static int Y5		= 0x7f080292;
		public static int Z5		= 0x7f080293;
		public static int a6		= 0x7f080294;
		public static int b6		= 0x7f080295;
		public static int c6		= 0x7f080297;
		public static int d6		= 0x7f080298;
		public static int e6		= 0x7f080299;
		public static int f6		= 0x7f08029a;
		public static int g6		= 0x7f08029b;
		public static int h6		= 0x7f08029c;
		public static int i6		= 0x7f08029d;
		public static int j6		= 0x7f08029e;
		public static int k6		= 0x7f08029f;
		public static int l6		= 0x7f0802a1;
		public static int m6		= 0x7f0802a2;
		public static int n6		= 0x7f0802a3;
		public static int o6		= 0x7f0802a5;
		public static int p6		= 0x7f0802a6;
		public static int q6		= 0x7f0802a7;
		public static int r6		= 0x7f0802a8;
		public static int s6		= 0x7f0802a9;
		public static int t6		= 0x7f0802aa;
		public static int u6		= 0x7f0802ab;
		public static int v6		= 0x7f0802ac;
		public static int w6		= 0x7f0802ad;
		public static int x6		= 0x7f0802ae;
		public static int y6		= 0x7f0802af;
		public static int z6		= 0x7f0802b0;
		public static int A6		= 0x7f0802b1;
		public static int B6		= 0x7f0802b2;
		public static int C6		= 0x7f0802b3;
		public static int D6		= 0x7f0802b4;
		public static int E6		= 0x7f0802b5;
		public static int F6		= 0x7f0802b6;
		public static int G6		= 0x7f0802b7;
		public static int H6		= 0x7f0802b8;
		public static int I6		= 0x7f0802b9;
		public static int J6		= 0x7f0802ba;
		public static int K6		= 0x7f0802bb;
		public static int L6		= 0x7f0802bc;
		public static int M6		= 0x7f0802bd;
		public static int N6		= 0x7f0802be;
		public static int O6		= 0x7f0802bf;
		public static int P6		= 0x7f0802c0;
		public static int Q6		= 0x7f0802c1;
		public static int R6		= 0x7f0802c2;
		public static int S6		= 0x7f0802c3;
		public static int T6		= 0x7f0802c4;
		public static int U6		= 0x7f0802c5;
		public static int V6		= 0x7f0802c6;
		public static int W6		= 0x7f0802c7;
		public static int X6		= 0x7f0802c8;
		public static int Y6		= 0x7f0802c9;
		public static int Z6		= 0x7f0802ca;
		public static int a7		= 0x7f0802cb;
		public static int b7		= 0x7f0802cc;
		public static int c7		= 0x7f0802cd;
		public static int d7		= 0x7f0802ce;
		public static int e7		= 0x7f0802cf;
		public static int f7		= 0x7f0802d0;
		public static int g7		= 0x7f0802d1;
		public static int h7		= 0x7f0802d2;
		public static int i7		= 0x7f0802d3;
		public static int j7		= 0x7f0802d4;
		public static int k7		= 0x7f0802d5;
		public static int l7		= 0x7f0802d6;
		public static int m7		= 0x7f0802d7;
		public static int n7		= 0x7f0802d8;
		public static int o7		= 0x7f0802d9;
		public static int p7		= 0x7f0802da;
		public static int q7		= 0x7f0802db;
		public static int r7		= 0x7f0802dd;
		public static int s7		= 0x7f0802de;
		public static int t7		= 0x7f0802df;
		public static int u7		= 0x7f0802e0;
		public static int v7		= 0x7f0802e1;
		public static int w7		= 0x7f0802e2;
		public static int x7		= 0x7f0802e3;
		public static int y7		= 0x7f0802e4;
		public static int z7		= 0x7f0802e5;
		public static int A7		= 0x7f0802e6;
		public static int B7		= 0x7f0802e7;
		public static int C7		= 0x7f0802e8;
		public static int D7		= 0x7f0802e9;
		public static int E7		= 0x7f0802ea;
		public static int F7		= 0x7f0802eb;
		public static int G7		= 0x7f0802ec;
		public static int H7		= 0x7f0802ed;
		public static int I7		= 0x7f0802ee;
		public static int J7		= 0x7f0802ef;
		/**
		 * Two larger jumps sit close together here: J7 at 0x7f0802ef to K7 at 0x7f080308, and N7
		 * at 0x7f08030b to O7 at 0x7f080332, with P7 next at 0x7f08033f.
		 */
		public static int K7		= 0x7f080308;
		public static int L7		= 0x7f080309;
		public static int M7		= 0x7f08030a;
		public static int N7		= 0x7f08030b;
		public static int O7		= 0x7f080332;
		public static int P7		= 0x7f08033f;
		public static int Q7		= 0x7f080340;
		public static int R7		= 0x7f080341;
		public static int S7		= 0x7f080342;
		public static int T7		= 0x7f080344;
		public static int U7		= 0x7f080345;
		public static int V7		= 0x7f080348;
		public static int W7		= 0x7f080349;
		public static int X7		= 0x7f08034a;
		public static int Y7		= 0x7f08034b;
		public static int Z7		= 0x7f08034c;
		public static int a8		= 0x7f08034d;
		public static int b8		= 0x7f08034e;
		public static int c8		= 0x7f080352;
		public static int d8		= 0x7f080353;
		public static int e8		= 0x7f080354;
		public static int f8		= 0x7f080355;
		public static int g8		= 0x7f080356;
		public static int h8		= 0x7f080357;
		public static int i8		= 0x7f080358;
		public static int j8		= 0x7f080359;
		public static int k8		= 0x7f08035a;
		public static int l8		= 0x7f08035b;
		public static int m8		= 0x7f08035c;
		public static int n8		= 0x7f08035d;
		public static int o8		= 0x7f08035e;
		public static int p8		= 0x7f080360;
		public static int q8		= 0x7f080363;
		public static int r8		= 0x7f080364;
		public static int s8		= 0x7f080365;
		public static int t8		= 0x7f080366;
		public static int u8		= 0x7f080367;
		public static int v8		= 0x7f080368;
		public static int w8		= 0x7f080369;
		public static int x8		= 0x7f08036a;
		public static int y8		= 0x7f08036b;
		public static int z8		= 0x7f08036c;
		public static int A8		= 0x7f08036d;
		public static int B8		= 0x7f08036e;
		public static int C8		= 0x7f08036f;
		public static int D8		= 0x7f080370;
		public static int E8		= 0x7f080371;
		public static int F8		= 0x7f080372;
		public static int G8		= 0x7f080373;
		public static int H8		= 0x7f080374;
		public static int I8		= 0x7f080375;
		public static int J8		= 0x7f080377;
		public static int K8		= 0x7f080378;
		public static int L8		= 0x7f080379;
		public static int M8		= 0x7f08037a;
		public static int N8		= 0x7f08037b;
		public static int O8		= 0x7f08037c;
		public static int P8		= 0x7f08037d;
		public static int Q8		= 0x7f08037e;
		public static int R8		= 0x7f08037f;
		public static int S8		= 0x7f080380;
		public static int T8		= 0x7f080381;
		public static int U8		= 0x7f080382;
		public static int V8		= 0x7f080383;
		public static int W8		= 0x7f080384;
		public static int X8		= 0x7f080385;
		public static int Y8		= 0x7f080386;
		public static int Z8		= 0x7f080387;
		public static int a9		= 0x7f080388;
		public static int b9		= 0x7f080389;
		public static int c9		= 0x7f08038a;
		public static int d9		= 0x7f08038b;
		public static int e9		= 0x7f08038c;
		public static int f9		= 0x7f08038d;
		public static int g9		= 0x7f08038e;
		public static int h9		= 0x7f08038f;
		public static int i9		= 0x7f080390;
		public static int j9		= 0x7f080391;
		public static int k9		= 0x7f080392;
		public static int l9		= 0x7f080393;
		public static int m9		= 0x7f080394;
		public static int n9		= 0x7f080395;
		public static int o9		= 0x7f080396;
		public static int p9		= 0x7f080397;
		public static int q9		= 0x7f080398;
		public static int r9		= 0x7f080399;
		public static int s9		= 0x7f08039a;
		public static int t9		= 0x7f08039b;
		public static int u9		= 0x7f08039c;
		public static int v9		= 0x7f08039d;
		public static int w9		= 0x7f08039e;
		public static int x9		= 0x7f08039f;
		public static int y9		= 0x7f0803a0;
		public static int z9		= 0x7f0803a1;
		public static int A9		= 0x7f0803a2;
		public static int B9		= 0x7f0803a3;
		public static int C9		= 0x7f0803a4;
		public static int D9		= 0x7f0803a5;
		public static int E9		= 0x7f0803a6;
		public static int F9		= 0x7f0803a7;
		public static int G9		= 0x7f0803a8;
		public static int H9		= 0x7f0803a9;
		public static int I9		= 0x7f0803aa;
		public static int J9		= 0x7f0803ab;
		public static int K9		= 0x7f0803ac;
		public static int L9		= 0x7f0803ad;
		public static int M9		= 0x7f0803ae;
		public static int N9		= 0x7f0803af;
		public static int O9		= 0x7f0803b0;
		public static int P9		= 0x7f0803b1;
		public static int Q9		= 0x7f0803b2;
		public static int R9		= 0x7f0803b3;
		public static int S9		= 0x7f0803b4;
		public static int T9		= 0x7f0803b5;
		public static int U9		= 0x7f0803b6;
		public static int V9		= 0x7f0803b7;
		public static int W9		= 0x7f0803b8;
		public static int X9		= 0x7f0803b9;
		public static int Y9		= 0x7f0803ba;
		public static int Z9		= 0x7f0803bb;
		/**
		 * This is the first name with a letter suffix, used once the digit suffixes end at Z9. aa
		 * at 0x7f0803bc is one more than Z9 at 0x7f0803bb.
		 */
		public static int aa		= 0x7f0803bc;
		public static int ba		= 0x7f0803bd;
		public static int ca		= 0x7f0803be;
		public static int da		= 0x7f0803bf;
		public static int ea		= 0x7f0803c0;
		public static int fa		= 0x7f0803c1;
		public static int ga		= 0x7f0803c2;
		public static int ha		= 0x7f0803c3;
		public static int ia		= 0x7f0803c4;
		public static int ja		= 0x7f0803c5;
		public static int ka		= 0x7f0803c6;
		public static int la		= 0x7f0803c7;
		public static int ma		= 0x7f0803c8;
		public static int na		= 0x7f0803c9;
		public static int oa		= 0x7f0803ca;
		public static int pa		= 0x7f0803cb;
		public static int qa		= 0x7f0803cc;
		public static int ra		= 0x7f0803cd;
		public static int sa		= 0x7f0803ce;
		public static int ta		= 0x7f0803cf;
		public static int ua		= 0x7f0803d0;
		public static int va		= 0x7f0803d1;
		public static int wa		= 0x7f0803d2;
		public static int xa		= 0x7f0803d3;
		public static int ya		= 0x7f0803d4;
		public static int za		= 0x7f0803d5;
		public static int Aa		= 0x7f0803d6;
		public static int Ba		= 0x7f0803d7;
		/**
		 * Ba at 0x7f0803d7 is followed by Ca at 0x7f0803da, a gap of three inside an otherwise
		 * one-by-one climb.
		 */
		public static int Ca		= 0x7f0803da;
		public static int Da		= 0x7f0803db;
		public static int Ea		= 0x7f0803dc;
		public static int Fa		= 0x7f0803dd;
		public static int Ga		= 0x7f0803de;
		public static int Ha		= 0x7f0803df;
		public static int Ia		= 0x7f0803e0;
		public static int Ja		= 0x7f0803e1;
		public static int Ka		= 0x7f0803e2;
		public static int La		= 0x7f0803e3;
		public static int Ma		= 0x7f0803e4;
		public static int Na		= 0x7f0803e5;
		public static int Oa		= 0x7f0803e6;
		public static int Pa		= 0x7f0803e7;
		public static int Qa		= 0x7f0803e8;
		public static int Ra		= 0x7f0803e9;
		public static int Sa		= 0x7f0803ea;
		public static int Ta		= 0x7f0803eb;
		public static int Ua		= 0x7f0803ec;
		public static int Va		= 0x7f0803ed;
		public static int Wa		= 0x7f0803ee;
		public static int Xa		= 0x7f0803ef;
		public static int Ya		= 0x7f0803f0;
		public static int Za		= 0x7f0803f1;
		public static int ab		= 0x7f0803f2;
		public static int bb		= 0x7f0803f3;
		public static int cb		= 0x7f0803f4;
		public static int db		= 0x7f0803f5;
		public static int eb		= 0x7f0803f6;
		public static int fb		= 0x7f0803f7;
		public static int gb		= 0x7f0803f8;
		public static int hb		= 0x7f0803f9;
		public static int ib		= 0x7f0803fa;
		public static int jb		= 0x7f0803fb;
		public static int kb		= 0x7f0803fc;
		public static int lb		= 0x7f0803fd;
		public static int mb		= 0x7f0803fe;
		public static int nb		= 0x7f0803ff;
		public static int ob		= 0x7f080400;
		public static int pb		= 0x7f080401;
		public static int qb		= 0x7f080402;
		public static int rb		= 0x7f080403;
		public static int sb		= 0x7f080404;
		public static int tb		= 0x7f080405;
		public static int ub		= 0x7f080406;
		public static int vb		= 0x7f080407;
		public static int wb		= 0x7f080408;
		public static int xb		= 0x7f080409;
		public static int yb		= 0x7f08040a;
		public static int zb		= 0x7f08040b;
		public static int Ab		= 0x7f08040c;
		public static int Bb		= 0x7f08040d;
		public static int Cb		= 0x7f08040e;
		public static int Db		= 0x7f08040f;
		public static int Eb		= 0x7f080410;
		public static int Fb		= 0x7f080411;
		public static int Gb		= 0x7f080412;
		public static int Hb		= 0x7f080413;
		public static int Ib		= 0x7f080414;
		public static int Jb		= 0x7f080415;
		public static int Kb		= 0x7f080416;
		public static int Lb		= 0x7f080417;
		public static int Mb		= 0x7f080418;
		public static int Nb		= 0x7f080419;
		public static int Ob		= 0x7f08041a;
		public static int Pb		= 0x7f08041b;
		public static int Qb		= 0x7f08041c;
		public static int Rb		= 0x7f08041d;
		public static int Sb		= 0x7f08041e;
		public static int Tb		= 0x7f08041f;
		public static int Ub		= 0x7f080420;
		public static int Vb		= 0x7f080421;
		public static int Wb		= 0x7f080422;
		public static int Xb		= 0x7f080423;
		public static int Yb		= 0x7f080424;
		public static int Zb		= 0x7f080425;
		public static int ac		= 0x7f080426;
		public static int bc		= 0x7f080427;
		public static int cc		= 0x7f080428;
		public static int dc		= 0x7f080429;
		public static int ec		= 0x7f08042a;
		public static int fc		= 0x7f08042b;
		public static int gc		= 0x7f08042c;
		public static int hc		= 0x7f08042d;
		public static int ic		= 0x7f08042e;
		public static int jc		= 0x7f08042f;
		public static int kc		= 0x7f080430;
		public static int lc		= 0x7f080431;
		public static int mc		= 0x7f080432;
		public static int nc		= 0x7f080433;
		public static int oc		= 0x7f080434;
		public static int pc		= 0x7f080435;
		public static int qc		= 0x7f080436;
		public static int rc		= 0x7f080437;
		public static int sc		= 0x7f080438;
		public static int tc		= 0x7f080439;
		public static int uc		= 0x7f08043a;
		public static int vc		= 0x7f08043b;
		public static int wc		= 0x7f08043c;
		public static int xc		= 0x7f08043d;
		public static int yc		= 0x7f08043e;
		public static int zc		= 0x7f08043f;
		public static int Ac		= 0x7f080440;
		public static int Bc		= 0x7f080441;
		public static int Cc		= 0x7f080442;
		public static int Dc		= 0x7f080443;
		public static int Ec		= 0x7f080444;
		public static int Fc		= 0x7f080445;
		public static int Gc		= 0x7f080446;
		public static int Hc		= 0x7f080447;
		public static int Ic		= 0x7f080448;
		public static int Jc		= 0x7f080449;
		public static int Kc		= 0x7f08044a;
		public static int Lc		= 0x7f08044b;
		public static int Mc		= 0x7f08044c;
		public static int Nc		= 0x7f08044d;
		public static int Oc		= 0x7f08044e;
		public static int Pc		= 0x7f08044f;
		public static int Qc		= 0x7f080450;
		public static int Rc		= 0x7f080451;
		public static int Sc		= 0x7f080452;
		public static int Tc		= 0x7f080453;
		public static int Uc		= 0x7f080454;
		public static int Vc		= 0x7f080455;
		public static int Wc		= 0x7f080456;
		public static int Xc		= 0x7f080457;
		public static int Yc		= 0x7f080458;
		public static int Zc		= 0x7f080459;
		public static int ad		= 0x7f08045a;
		public static int bd		= 0x7f08045b;
		public static int cd		= 0x7f08045c;
		public static int dd		= 0x7f08045d;
		public static int ed		= 0x7f08045e;
		public static int fd		= 0x7f08045f;
		public static int gd		= 0x7f080460;
		public static int hd		= 0x7f080461;
		public static int id		= 0x7f080462;
		public static int jd		= 0x7f080463;
		public static int kd		= 0x7f080464;
		public static int ld		= 0x7f080465;
		public static int md		= 0x7f080466;
		public static int nd		= 0x7f080467;
		public static int od		= 0x7f080468;
		public static int pd		= 0x7f080469;
		public static int qd		= 0x7f08046a;
		public static int rd		= 0x7f08046b;
		public static int sd		= 0x7f08046c;
		public static int td		= 0x7f08046d;
		public static int ud		= 0x7f08046e;
		public static int vd		= 0x7f08046f;
		public static int wd		= 0x7f080470;
		public static int xd		= 0x7f080471;
		public static int yd		= 0x7f080472;
		public static int zd		= 0x7f080473;
		public static int Ad		= 0x7f080474;
		public static int Bd		= 0x7f080475;
		public static int Cd		= 0x7f080476;
		public static int Dd		= 0x7f080477;
		public static int Ed		= 0x7f080478;
		public static int Fd		= 0x7f080479;
		public static int Gd		= 0x7f08047a;
		public static int Hd		= 0x7f08047b;
		public static int Id		= 0x7f08047c;
		public static int Jd		= 0x7f08047d;
		public static int Kd		= 0x7f08047e;
		public static int Ld		= 0x7f08047f;
		public static int Md		= 0x7f080480;
		public static int Nd		= 0x7f080481;
		public static int Od		= 0x7f080482;
		public static int Pd		= 0x7f080483;
		public static int Qd		= 0x7f080484;
		public static int Rd		= 0x7f080485;
		public static int Sd		= 0x7f080486;
		public static int Td		= 0x7f080487;
		public static int Ud		= 0x7f080488;
		public static int Vd		= 0x7f080489;
		public static int Wd		= 0x7f08048a;
		public static int Xd		= 0x7f08048b;
		public static int Yd		= 0x7f08048c;
		public static int Zd		= 0x7f08048d;
		public static int ae		= 0x7f08048e;
		public static int be		= 0x7f08048f;
		public static int ce		= 0x7f080490;
		public static int de		= 0x7f080491;
		public static int ee		= 0x7f080492;
		public static int fe		= 0x7f080493;
		public static int ge		= 0x7f080494;
		public static int he		= 0x7f080495;
		public static int ie		= 0x7f080496;
		public static int je		= 0x7f080497;
		public static int ke		= 0x7f080498;
		public static int le		= 0x7f080499;
		public static int me		= 0x7f08049a;
		public static int ne		= 0x7f08049b;
		public static int oe		= 0x7f08049c;
		public static int pe		= 0x7f08049d;
		public static int qe		= 0x7f08049e;
		public static int re		= 0x7f08049f;
		public static int se		= 0x7f0804a0;
		public static int te		= 0x7f0804a1;
		public static int ue		= 0x7f0804a2;
		public static int ve		= 0x7f0804a3;
		public static int we		= 0x7f0804a4;
		public static int xe		= 0x7f0804a5;
		public static int ye		= 0x7f0804a6;
		public static int ze		= 0x7f0804a7;
		public static int Ae		= 0x7f0804a8;
		public static int Be		= 0x7f0804a9;
		public static int Ce		= 0x7f0804aa;
		public static int De		= 0x7f0804ab;
		public static int Ee		= 0x7f0804ac;
		public static int Fe		= 0x7f0804ad;
		public static int Ge		= 0x7f0804ae;
		public static int He		= 0x7f0804af;
		public static int Ie		= 0x7f0804b0;
		public static int Je		= 0x7f0804b1;
		public static int Ke		= 0x7f0804b2;
		public static int Le		= 0x7f0804b3;
		public static int Me		= 0x7f0804b4;
		public static int Ne		= 0x7f0804b5;
		public static int Oe		= 0x7f0804b6;
		public static int Pe		= 0x7f0804b7;
		public static int Qe		= 0x7f0804b8;
		public static int Re		= 0x7f0804b9;
		public static int Se		= 0x7f0804ba;
		public static int Te		= 0x7f0804bb;
		public static int Ue		= 0x7f0804bc;
		public static int Ve		= 0x7f0804bd;
		public static int We		= 0x7f0804be;
		public static int Xe		= 0x7f0804bf;
		public static int Ye		= 0x7f0804c0;
		public static int Ze		= 0x7f0804c1;
		public static int af		= 0x7f0804c2;
		public static int bf		= 0x7f0804c3;
		public static int cf		= 0x7f0804c4;
		public static int df		= 0x7f0804c5;
		public static int ef		= 0x7f0804c6;
		public static int ff		= 0x7f0804c7;
		public static int gf		= 0x7f0804c8;
		public static int hf		= 0x7f0804c9;
		/**
		 * The sequence would name this field if, which Java reserves as a keyword, so it ends in
		 * an underscore and callers must write LayoutIds.if_. Its value, 0x7f0804ca, still sits
		 * one above hf and one below jf.
		 */
		public static int if_		= 0x7f0804ca;
		public static int jf		= 0x7f0804cb;
		public static int kf		= 0x7f0804cc;
		public static int lf		= 0x7f0804cd;
		public static int mf		= 0x7f0804ce;
		public static int nf		= 0x7f0804cf;
		public static int of		= 0x7f0804d0;
		public static int pf		= 0x7f0804d1;
		public static int qf		= 0x7f0804d2;
		public static int rf		= 0x7f0804d3;
		public static int sf		= 0x7f0804d4;
		public static int tf		= 0x7f0804d5;
		public static int uf		= 0x7f0804d6;
		public static int vf		= 0x7f0804d7;
		public static int wf		= 0x7f0804d8;
		public static int xf		= 0x7f0804d9;
		public static int yf		= 0x7f0804da;
		public static int zf		= 0x7f0804db;
		public static int Af		= 0x7f0804dc;
		public static int Bf		= 0x7f0804dd;
		public static int Cf		= 0x7f0804de;
		public static int Df		= 0x7f0804df;
		public static int Ef		= 0x7f0804e0;
		public static int Ff		= 0x7f0804e1;
		public static int Gf		= 0x7f0804e2;
		public static int Hf		= 0x7f0804e3;
		public static int If		= 0x7f0804e4;
		public static int Jf		= 0x7f0804e5;
		public static int Kf		= 0x7f0804e6;
		public static int Lf		= 0x7f0804e7;
		public static int Mf		= 0x7f0804e8;
		public static int Nf		= 0x7f0804e9;
		public static int Of		= 0x7f0804ea;
		public static int Pf		= 0x7f0804eb;
		public static int Qf		= 0x7f0804ec;
		public static int Rf		= 0x7f0804ed;
		public static int Sf		= 0x7f0804ee;
		public static int Tf		= 0x7f0804ef;
		public static int Uf		= 0x7f0804f0;
		public static int Vf		= 0x7f0804f1;
		public static int Wf		= 0x7f0804f2;
		public static int Xf		= 0x7f0804f3;
		public static int Yf		= 0x7f0804f4;
		public static int Zf		= 0x7f0804f5;
		public static int ag		= 0x7f0804f6;
		public static int bg		= 0x7f0804f7;
		public static int cg		= 0x7f0804f8;
		public static int dg		= 0x7f0804f9;
		public static int eg		= 0x7f0804fa;
		public static int fg		= 0x7f0804fb;
		public static int gg		= 0x7f0804fc;
		public static int hg		= 0x7f0804fd;
		public static int ig		= 0x7f0804fe;
		public static int jg		= 0x7f0804ff;
		public static int kg		= 0x7f080500;
		public static int lg		= 0x7f080501;
		public static int mg		= 0x7f080502;
		public static int ng		= 0x7f080503;
		public static int og		= 0x7f080504;
		public static int pg		= 0x7f080505;
		public static int qg		= 0x7f080506;
		public static int rg		= 0x7f080507;
		public static int sg		= 0x7f080508;
		public static int tg		= 0x7f080509;
		public static int ug		= 0x7f08050a;
		public static int vg		= 0x7f08050b;
		public static int wg		= 0x7f08050c;
		public static int xg		= 0x7f08050d;
		public static int yg		= 0x7f08050e;
		public static int zg		= 0x7f08050f;
		public static int Ag		= 0x7f080510;
		public static int Bg		= 0x7f080511;
		public static int Cg		= 0x7f080512;
		public static int Dg		= 0x7f080513;
		public static int Eg		= 0x7f080514;
		public static int Fg		= 0x7f080515;
		public static int Gg		= 0x7f080516;
		public static int Hg		= 0x7f080517;
		public static int Ig		= 0x7f080518;
		public static int Jg		= 0x7f080519;
		public static int Kg		= 0x7f08051a;
		public static int Lg		= 0x7f08051b;
		public static int Mg		= 0x7f08051c;
		public static int Ng		= 0x7f08051d;
		public static int Og		= 0x7f08051e;
		public static int Pg		= 0x7f08051f;
		public static int Qg		= 0x7f080520;
		public static int Rg		= 0x7f080521;
		public static int Sg		= 0x7f080522;
		public static int Tg		= 0x7f080523;
		public static int Ug		= 0x7f080524;
		public static int Vg		= 0x7f080525;
		public static int Wg		= 0x7f080526;
		public static int Xg		= 0x7f080527;
		public static int Yg		= 0x7f080528;
		public static int Zg		= 0x7f080529;
		public static int ah		= 0x7f08052a;
		public static int bh		= 0x7f08052b;
		public static int ch		= 0x7f08052c;
		public static int dh		= 0x7f08052d;
		public static int eh		= 0x7f08052e;
		public static int fh		= 0x7f08052f;
		public static int gh		= 0x7f080530;
		public static int hh		= 0x7f080531;
		public static int ih		= 0x7f080532;
		public static int jh		= 0x7f080533;
		public static int kh		= 0x7f080534;
		public static int lh		= 0x7f080535;
		public static int mh		= 0x7f080536;
		public static int nh		= 0x7f080537;
		public static int oh		= 0x7f080538;
		public static int ph		= 0x7f080539;
		public static int qh		= 0x7f08053a;
		public static int rh		= 0x7f08053b;
		/**
		 * rh at 0x7f08053b is followed by sh at 0x7f08053d. From sh the values rise by one over
		 * the 71 names up to Ki, which gives 0x7f08053d plus 70, that is 0x7f080583.
		 */
		public static int sh		= 0x7f08053d;
		public static int th		= 0x7f08053e;
		public static int uh		= 0x7f08053f;
		public static int vh		= 0x7f080540;
		public static int wh		= 0x7f080541;
		public static int xh		= 0x7f080542;
		public static int yh		= 0x7f080543;
		public static int zh		= 0x7f080544;
		public static int Ah		= 0x7f080545;
		public static int Bh		= 0x7f080546;
		public static int Ch		= 0x7f080547;
		public static int Dh		= 0x7f080548;
		public static int Eh		= 0x7f080549;
		public static int Fh		= 0x7f08054a;
		public static int Gh		= 0x7f08054b;
		public static int Hh		= 0x7f08054c;
		public static int Ih		= 0x7f08054d;
		public static int Jh		= 0x7f08054e;
		public static int Kh		= 0x7f08054f;
		public static int Lh		= 0x7f080550;
		public static int Mh		= 0x7f080551;
		public static int Nh		= 0x7f080552;
		public static int Oh		= 0x7f080553;
		public static int Ph		= 0x7f080554;
		public static int Qh		= 0x7f080555;
		public static int Rh		= 0x7f080556;
		public static int Sh		= 0x7f080557;
		public static int Th		= 0x7f080558;
		public static int Uh		= 0x7f080559;
		public static int Vh		= 0x7f08055a;
		public static int Wh		= 0x7f08055b;
		public static int Xh		= 0x7f08055c;
		public static int Yh		= 0x7f08055d;
		public static int Zh		= 0x7f08055e;
		public static int ai		= 0x7f08055f;
		public static int bi		= 0x7f080560;
		public static int ci		= 0x7f080561;
		public static int di		= 0x7f080562;
		public static int ei		= 0x7f080563;
		public static int fi		= 0x7f080564;
		public static int gi		= 0x7f080565;
		public static int hi		= 0x7f080566;
		public static int ii		= 0x7f080567;
		public static int ji		= 0x7f080568;
		public static int ki		= 0x7f080569;
		public static int li		= 0x7f08056a;
		public static int mi		= 0x7f08056b;
		public static int ni		= 0x7f08056c;
		public static int oi		= 0x7f08056d;
		public static int pi		= 0x7f08056e;
		public static int qi		= 0x7f08056f;
		public static int ri		= 0x7f080570;
		public static int si		= 0x7f080571;
		public static int ti		= 0x7f080572;
		public static int ui		= 0x7f080573;
		public static int vi		= 0x7f080574;
		public static int wi		= 0x7f080575;
		public static int xi		= 0x7f080576;
		public static int yi		= 0x7f080577;
		public static int zi		= 0x7f080578;
		public static int Ai		= 0x7f080579;
		public static int Bi		= 0x7f08057a;
		public static int Ci		= 0x7f08057b;
		public static int Di		= 0x7f08057c;
		public static int Ei		= 0x7f08057d;
		public static int Fi		= 0x7f08057e;
		public static int Gi		= 0x7f08057f;
		public static int Hi		= 0x7f080580;
		public static int Ii		= 0x7f080581;
		public static int Ji		= 0x7f080582;
		/**
		 * Ki, at 0x7f080583, is the last literal and the largest value in this holder. It closes
		 * the 1025-entry run before the fields read from R.
		 */
		public static int Ki		= 0x7f080583;

		/**
		 * From here the holder switches to ids read from app.resource.R.drawable, so these six
		 * fields hold drawable ids among the literals. Some Java names differ from their R names,
		 * as annotationActive reads annotation_active, so a search for one spelling will not find
		 * the other. The package-qualified form is needed because this holder has its own int
		 * field named R.
		 */
		public static int annotation = app.resource.R.drawable.annotation;
		public static int annotationActive = app.resource.R.drawable.annotation_active;
		public static int annotationViewOnly = app.resource.R.drawable.annotation_view_only;
		public static int ic_fps_check = app.resource.R.drawable.ic_fps_check;
		public static int ic_touch_gesture = app.resource.R.drawable.ic_touch_gesture;
		public static int ic_touch_trackpad = app.resource.R.drawable.ic_touch_trackpad;

		/**
		 * This is the only R.layout read in this holder, taken from st_progress_card. It is
		 * assigned last, after every literal and drawable id, and keeps that value unless some
		 * code assigns the field.
		 */
		public static int progressCard = app.resource.R.layout.st_progress_card;

		private LayoutIds() {
		}
	}

	/**
	 * 478 literals, each beginning 0x7f09: a through Z, every name with suffixes 0 through 7, and
	 * suffix 8 from a8 to j8. View ids read from app.resource.R.id follow them. edit_text and
	 * seek_bar here read the same R fields as Ids.edit_text and Ids.seek_bar, and toolbar_popup
	 * reads the same field as Id.popupMenu, so each pair holds one value.
	 */
	public static final class MenuIds {
		/**
		 * a is 0x7f09000e and b jumps to 0x7f09003d. The early part of this holder climbs in
		 * uneven steps, and the first long unbroken run starts at v, 0x7f09007e, and climbs by one
		 * through Z at 0x7f09009c.
		 */
		public static int a		= 0x7f09000e;
		public static int b		= 0x7f09003d;
		public static int c		= 0x7f09003f;
		public static int d		= 0x7f090040;
		public static int e		= 0x7f090044;
		public static int f		= 0x7f090048;
		public static int g		= 0x7f09004a;
		public static int h		= 0x7f09004b;
		public static int i		= 0x7f09005a;
		public static int j		= 0x7f090060;
		public static int k		= 0x7f090065;
		public static int l		= 0x7f090066;
		public static int m		= 0x7f090067;
		public static int n		= 0x7f090068;
		public static int o		= 0x7f090071;
		public static int p		= 0x7f090077;
		public static int q		= 0x7f090078;
		public static int r		= 0x7f090079;
		public static int s		= 0x7f09007a;
		public static int t		= 0x7f09007b;
		public static int u		= 0x7f09007c;
		public static int v		= 0x7f09007e;
		public static int w		= 0x7f09007f;
		public static int x		= 0x7f090080;
		public static int y		= 0x7f090081;
		public static int z		= 0x7f090082;
		public static int A		= 0x7f090083;
		public static int B		= 0x7f090084;
		public static int C		= 0x7f090085;
		public static int D		= 0x7f090086;
		public static int E		= 0x7f090087;
		public static int F		= 0x7f090088;
		public static int G		= 0x7f090089;
		public static int H		= 0x7f09008a;
		public static int I		= 0x7f09008b;
		public static int J		= 0x7f09008c;
		public static int K		= 0x7f09008d;
		public static int L		= 0x7f09008e;
		public static int M		= 0x7f09008f;
		public static int N		= 0x7f090090;
		public static int O		= 0x7f090091;
		public static int P		= 0x7f090092;
		public static int Q		= 0x7f090093;
		/**
		 * This int field named R is why the named ids later in this holder spell out
		 * app.resource.R.id. Inside MenuIds a bare R would mean this field, and an int has no
		 * member called id.
		 */
		public static int R		= 0x7f090094;
		public static int S		= 0x7f090095;
		public static int T		= 0x7f090096;
		public static int U		= 0x7f090097;
		public static int V		= 0x7f090098;
		public static int W		= 0x7f090099;
		public static int X		= 0x7f09009a;
		public static int Y		= 0x7f09009b;
		public static int Z		= 0x7f09009c;
		/**
		 * Once the suffix 0 begins, the spacing turns uneven again: a0 at 0x7f09009f, b0 at
		 * 0x7f0900ad and c0 at 0x7f0900b4, then d0 to j0 climb by one to 0x7f0900be.
		 */
		public static int a0	= 0x7f09009f;
		public static int b0	= 0x7f0900ad;
		public static int c0	= 0x7f0900b4;
		public static int d0	= 0x7f0900b8;
		public static int e0	= 0x7f0900b9;
		public static int f0	= 0x7f0900ba;
		public static int g0	= 0x7f0900bb;
		public static int h0	= 0x7f0900bc;
		public static int i0	= 0x7f0900bd;
		public static int j0	= 0x7f0900be;
		public static int k0	= 0x7f0900c3;
		public static int l0	= 0x7f0900c4;
		public static int m0	= 0x7f0900c6;
		public static int n0	= 0x7f0900ce;
		public static int o0	= 0x7f0900e2;
		public static int p0	= 0x7f0900ea;
		public static int q0	= 0x7f0900ef;
		/**
		 * The values jump from q0 at 0x7f0900ef to r0 at 0x7f090100, then r0 through D0 climb by
		 * one to 0x7f09010c.
		 */
		public static int r0	= 0x7f090100;
		public static int s0	= 0x7f090101;
		public static int t0	= 0x7f090102;
		public static int u0	= 0x7f090103;
		public static int v0	= 0x7f090104;
		public static int w0	= 0x7f090105;
		public static int x0	= 0x7f090106;
		public static int y0	= 0x7f090107;
		public static int z0	= 0x7f090108;
		public static int A0	= 0x7f090109;
		public static int B0	= 0x7f09010a;
		public static int C0	= 0x7f09010b;
		public static int D0	= 0x7f09010c;
		public static int E0	= 0x7f090110;
		public static int F0	= 0x7f090111;
		public static int G0	= 0x7f090116;
		public static int H0	= 0x7f090117;
		public static int I0	= 0x7f090130;
		public static int J0	= 0x7f090131;
		public static int K0	= 0x7f090135;
		public static int L0	= 0x7f090136;
		public static int M0	= 0x7f090137;
		public static int N0	= 0x7f090138;
		public static int O0	= 0x7f09013b;
		public static int P0	= 0x7f09013c;
		public static int Q0	= 0x7f09013d;
		public static int R0	= 0x7f09013e;
		public static int S0	= 0x7f09013f;
		public static int T0	= 0x7f090140;
		public static int U0	= 0x7f090141;
		public static int V0	= 0x7f09014a;
		public static int W0	= 0x7f09014d;
		public static int X0	= 0x7f09014e;
		public static int Y0	= 0x7f09014f;
		public static int Z0	= 0x7f090150;
		public static int a1	= 0x7f090151;
		public static int b1	= 0x7f090152;
		public static int c1	= 0x7f090153;
		public static int d1	= 0x7f090154;
		public static int e1	= 0x7f090155;
		public static int f1	= 0x7f090159;
		public static int g1	= 0x7f090162;
		public static int h1	= 0x7f090163;
		public static int i1	= 0x7f090164;
		public static int j1	= 0x7f090166;
		public static int k1	= 0x7f090167;
		public static int l1	= 0x7f090168;
		public static int m1	= 0x7f090169;
		public static int n1	= 0x7f09016a;
		public static int o1	= 0x7f090177;
		public static int p1	= 0x7f090178;
		public static int q1	= 0x7f090179;
		public static int r1	= 0x7f09017a;
		public static int s1	= 0x7f09017b;
		public static int t1	= 0x7f09017c;
		public static int u1	= 0x7f09017d;
		public static int v1	= 0x7f09017e;
		public static int w1	= 0x7f090180;
		public static int x1	= 0x7f090183;
		public static int y1	= 0x7f090184;
		public static int z1	= 0x7f090185;
		public static int A1	= 0x7f090186;
		public static int B1	= 0x7f090187;
		public static int C1	= 0x7f090188;
		public static int D1	= 0x7f090189;
		public static int E1	= 0x7f09018a;
		public static int F1	= 0x7f09018b;
		public static int G1	= 0x7f09018c;
		public static int H1	= 0x7f09018d;
		public static int I1	= 0x7f09018e;
		public static int J1	= 0x7f09018f;
		public static int K1	= 0x7f090190;
		public static int L1	= 0x7f090191;
		public static int M1	= 0x7f090192;
		public static int N1	= 0x7f090193;
		public static int O1	= 0x7f090194;
		public static int P1	= 0x7f090195;
		public static int Q1	= 0x7f090196;
		public static int R1	= 0x7f090197;
		public static int S1	= 0x7f090198;
		public static int T1	= 0x7f090199;
		public static int U1	= 0x7f09019a;
		public static int V1	= 0x7f09019f;
		public static int W1	= 0x7f0901a0;
		public static int X1	= 0x7f0901a1;
		public static int Y1	= 0x7f0901a3;
		public static int Z1	= 0x7f0901a5;
		public static int a2	= 0x7f0901aa;
		public static int b2	= 0x7f0901ac;
		public static int c2	= 0x7f0901ae;
		public static int d2	= 0x7f0901b2;
		/**
		 * d2 at 0x7f0901b2 is followed by e2 at 0x7f0901cc, and the suffix-2 names keep that
		 * uneven spacing up to their end.
		 */
		public static int e2	= 0x7f0901cc;
		public static int f2	= 0x7f0901ce;
		public static int g2	= 0x7f0901d0;
		public static int h2	= 0x7f0901d1;
		public static int i2	= 0x7f0901d2;
		public static int j2	= 0x7f0901d4;
		public static int k2	= 0x7f0901d5;
		public static int l2	= 0x7f0901d6;
		public static int m2	= 0x7f0901d7;
		public static int n2	= 0x7f0901df;
		public static int o2	= 0x7f0901f8;
		public static int p2	= 0x7f090204;
		public static int q2	= 0x7f090208;
		public static int r2	= 0x7f09020f;
		public static int s2	= 0x7f090210;
		public static int t2	= 0x7f090227;
		public static int u2	= 0x7f090228;
		public static int v2	= 0x7f090235;
		public static int w2	= 0x7f09023a;
		public static int x2	= 0x7f09023b;
		public static int y2	= 0x7f09023c;
		public static int z2	= 0x7f09023d;
		public static int A2	= 0x7f09023e;
		public static int B2	= 0x7f090244;
		public static int C2	= 0x7f090245;
		public static int D2	= 0x7f090246;
		public static int E2	= 0x7f090247;
		public static int F2	= 0x7f090248;
		public static int G2	= 0x7f090249;
		public static int H2	= 0x7f09024a;
		public static int I2	= 0x7f09024b;
		public static int J2	= 0x7f09024c;
		public static int K2	= 0x7f09024d;
		public static int L2	= 0x7f09024e;
		public static int M2	= 0x7f09024f;
		public static int N2	= 0x7f090250;
		public static int O2	= 0x7f090259;
		public static int P2	= 0x7f09025a;
		public static int Q2	= 0x7f09025b;
		public static int R2	= 0x7f09025d;
		public static int S2	= 0x7f09025f;
		public static int T2	= 0x7f090261;
		public static int U2	= 0x7f090268;
		public static int V2	= 0x7f09026a;
		public static int W2	= 0x7f090279;
		public static int X2	= 0x7f09027a;
		public static int Y2	= 0x7f09027c;
		public static int Z2	= 0x7f09027d;
		public static int a3	= 0x7f09027e;
		public static int b3	= 0x7f09027f;
		public static int c3	= 0x7f090280;
		public static int d3	= 0x7f09028b;
		public static int e3	= 0x7f090297;
		public static int f3	= 0x7f090298;
		public static int g3	= 0x7f09029c;
		public static int h3	= 0x7f09029d;
		public static int i3	= 0x7f09029e;
		public static int j3	= 0x7f0902a0;
		public static int k3	= 0x7f0902a1;
		public static int l3	= 0x7f0902a2;
		public static int m3	= 0x7f0902a4;
		public static int n3	= 0x7f0902a5;
		public static int o3	= 0x7f0902a7;
		public static int p3	= 0x7f0902ab;
		public static int q3	= 0x7f0902ac;
		public static int r3	= 0x7f0902ad;
		public static int s3	= 0x7f0902ae;
		public static int t3	= 0x7f0902bb;
		/**
		 * The values spread out here: u3 at 0x7f0902da, v3 at 0x7f0902e8 and w3 at 0x7f0902ef.
		 * Then y3 at 0x7f0902fd starts a run that climbs by one through A4 at 0x7f090333.
		 */
		public static int u3	= 0x7f0902da;
		public static int v3	= 0x7f0902e8;
		public static int w3	= 0x7f0902ef;
		public static int x3	= 0x7f0902fa;
		public static int y3	= 0x7f0902fd;
		public static int z3	= 0x7f0902fe;
		public static int A3	= 0x7f0902ff;
		public static int B3	= 0x7f090300;
		public static int C3	= 0x7f090301;
		public static int D3	= 0x7f090302;
		public static int E3	= 0x7f090303;
		public static int F3	= 0x7f090304;
		public static int G3	= 0x7f090305;
		public static int H3	= 0x7f090306;
		public static int I3	= 0x7f090307;
		public static int J3	= 0x7f090308;
		public static int K3	= 0x7f090309;
		public static int L3	= 0x7f09030a;
		public static int M3	= 0x7f09030b;
		public static int N3	= 0x7f09030c;
		public static int O3	= 0x7f09030d;
		public static int P3	= 0x7f09030e;
		public static int Q3	= 0x7f09030f;
		public static int R3	= 0x7f090310;
		public static int S3	= 0x7f090311;
		public static int T3	= 0x7f090312;
		public static int U3	= 0x7f090313;
		public static int V3	= 0x7f090314;
		public static int W3	= 0x7f090315;
		public static int X3	= 0x7f090316;
		public static int Y3	= 0x7f090317;
		public static int Z3	= 0x7f090318;
		public static int a4	= 0x7f090319;
		public static int b4	= 0x7f09031a;
		public static int c4	= 0x7f09031b;
		public static int d4	= 0x7f09031c;
		public static int e4	= 0x7f09031d;
		public static int f4	= 0x7f09031e;
		public static int g4	= 0x7f09031f;
		public static int h4	= 0x7f090320;
		public static int i4	= 0x7f090321;
		public static int j4	= 0x7f090322;
		public static int k4	= 0x7f090323;
		public static int l4	= 0x7f090324;
		public static int m4	= 0x7f090325;
		public static int n4	= 0x7f090326;
		public static int o4	= 0x7f090327;
		public static int p4	= 0x7f090328;
		public static int q4	= 0x7f090329;
		public static int r4	= 0x7f09032a;
		public static int s4	= 0x7f09032b;
		public static int t4	= 0x7f09032c;
		public static int u4	= 0x7f09032d;
		public static int v4	= 0x7f09032e;
		public static int w4	= 0x7f09032f;
		public static int x4	= 0x7f090330;
		public static int y4	= 0x7f090331;
		public static int z4	= 0x7f090332;
		public static int A4	= 0x7f090333;
		public static int B4	= 0x7f090335;
		public static int C4	= 0x7f090336;
		public static int D4	= 0x7f090337;
		public static int E4	= 0x7f090338;
		public static int F4	= 0x7f090339;
		public static int G4	= 0x7f09033a;
		public static int H4	= 0x7f09033b;
		public static int I4	= 0x7f09033c;
		public static int J4	= 0x7f09033d;
		public static int K4	= 0x7f09033e;
		public static int L4	= 0x7f09033f;
		public static int M4	= 0x7f090340;
		public static int N4	= 0x7f090341;
		public static int O4	= 0x7f090342;
		public static int P4	= 0x7f090343;
		public static int Q4	= 0x7f090347;
		public static int R4	= 0x7f090348;
		public static int S4	= 0x7f09034a;
		public static int T4	= 0x7f09034b;
		public static int U4	= 0x7f09034c;
		public static int V4	= 0x7f09034d;
		public static int W4	= 0x7f09034e;
		public static int X4	= 0x7f09034f;
		/**
		 * X4 at 0x7f09034f is followed by Y4 at 0x7f090358.
		 */
		public static int Y4	= 0x7f090358;
		public static int Z4	= 0x7f090359;
		public static int a5	= 0x7f09035a;
		public static int b5	= 0x7f09035b;
		public static int c5	= 0x7f09035c;
		public static int d5	= 0x7f09035d;
		public static int e5	= 0x7f09035e;
		public static int f5	= 0x7f090364;
		public static int g5	= 0x7f09036b;
		public static int h5	= 0x7f09036e;
		public static int i5	= 0x7f09036f;
		public static int j5	= 0x7f090370;
		public static int k5	= 0x7f090371;
		public static int l5	= 0x7f090377;
		/**
		 * From m5 at 0x7f09037b the values climb by one through f7 at 0x7f0903dc, a stretch of 98
		 * names, so a value inside it can be checked by counting. For example a6, 40 names after
		 * m5, is 0x7f0903a3.
		 */
		public static int m5	= 0x7f09037b;
		public static int n5	= 0x7f09037c;
		public static int o5	= 0x7f09037d;
		public static int p5	= 0x7f09037e;
		public static int q5	= 0x7f09037f;
		public static int r5	= 0x7f090380;
		public static int s5	= 0x7f090381;
		public static int t5	= 0x7f090382;
		public static int u5	= 0x7f090383;
		public static int v5	= 0x7f090384;
		public static int w5	= 0x7f090385;
		public static int x5	= 0x7f090386;
		public static int y5	= 0x7f090387;
		public static int z5	= 0x7f090388;
		public static int A5	= 0x7f090389;
		public static int B5	= 0x7f09038a;
		public static int C5	= 0x7f09038b;
		public static int D5	= 0x7f09038c;
		public static int E5	= 0x7f09038d;
		public static int F5	= 0x7f09038e;
		public static int G5	= 0x7f09038f;
		public static int H5	= 0x7f090390;
		public static int I5	= 0x7f090391;
		public static int J5	= 0x7f090392;
		public static int K5	= 0x7f090393;
		public static int L5	= 0x7f090394;
		public static int M5	= 0x7f090395;
		public static int N5	= 0x7f090396;
		public static int O5	= 0x7f090397;
		public static int P5	= 0x7f090398;
		public static int Q5	= 0x7f090399;
		public static int R5	= 0x7f09039a;
		public static int S5	= 0x7f09039b;
		public static int T5	= 0x7f09039c;
		public static int U5	= 0x7f09039d;
		public static int V5	= 0x7f09039e;
		public static int W5	= 0x7f09039f;
		public static int X5	= 0x7f0903a0;
		public static int Y5	= 0x7f0903a1;
		public static int Z5	= 0x7f0903a2;
		public static int a6	= 0x7f0903a3;
		public static int b6	= 0x7f0903a4;
		public static int c6	= 0x7f0903a5;
		public static int d6	= 0x7f0903a6;
		public static int e6	= 0x7f0903a7;
		public static int f6	= 0x7f0903a8;
		public static int g6	= 0x7f0903a9;
		public static int h6	= 0x7f0903aa;
		public static int i6	= 0x7f0903ab;
		public static int j6	= 0x7f0903ac;
		public static int k6	= 0x7f0903ad;
		public static int l6	= 0x7f0903ae;
		public static int m6	= 0x7f0903af;
		public static int n6	= 0x7f0903b0;
		public static int o6	= 0x7f0903b1;
		public static int p6	= 0x7f0903b2;
		public static int q6	= 0x7f0903b3;
		public static int r6	= 0x7f0903b4;
		public static int s6	= 0x7f0903b5;
		public static int t6	= 0x7f0903b6;
		public static int u6	= 0x7f0903b7;
		public static int v6	= 0x7f0903b8;
		public static int w6	= 0x7f0903b9;
		public static int x6	= 0x7f0903ba;
		public static int y6	= 0x7f0903bb;
		public static int z6	= 0x7f0903bc;
		public static int A6	= 0x7f0903bd;
		public static int B6	= 0x7f0903be;
		public static int C6	= 0x7f0903bf;
		public static int D6	= 0x7f0903c0;
		public static int E6	= 0x7f0903c1;
		public static int F6	= 0x7f0903c2;
		public static int G6	= 0x7f0903c3;
		public static int H6	= 0x7f0903c4;
		public static int I6	= 0x7f0903c5;
		public static int J6	= 0x7f0903c6;
		public static int K6	= 0x7f0903c7;
		public static int L6	= 0x7f0903c8;
		public static int M6	= 0x7f0903c9;
		public static int N6	= 0x7f0903ca;
		public static int O6	= 0x7f0903cb;
		public static int P6	= 0x7f0903cc;
		public static int Q6	= 0x7f0903cd;
		public static int R6	= 0x7f0903ce;
		public static int S6	= 0x7f0903cf;
		public static int T6	= 0x7f0903d0;
		public static int U6	= 0x7f0903d1;
		public static int V6	= 0x7f0903d2;
		public static int W6	= 0x7f0903d3;
		public static int X6	= 0x7f0903d4;
		public static int Y6	= 0x7f0903d5;
		public static int Z6	= 0x7f0903d6;
		public static int a7	= 0x7f0903d7;
		public static int b7	= 0x7f0903d8;
		public static int c7	= 0x7f0903d9;
		public static int d7	= 0x7f0903da;
		public static int e7	= 0x7f0903db;
		public static int f7	= 0x7f0903dc;
		public static int g7	= 0x7f0903e0;
		public static int h7	= 0x7f0903e1;
		public static int i7	= 0x7f0903e2;
		public static int j7	= 0x7f0903e6;
		public static int k7	= 0x7f0903ec;
		public static int l7	= 0x7f0903ed;
		public static int m7	= 0x7f0903ee;
		public static int n7	= 0x7f0903ef;
		public static int o7	= 0x7f0903f0;
		public static int p7	= 0x7f0903f1;
		public static int q7	= 0x7f0903f2;
		public static int r7	= 0x7f0903f3;
		public static int s7	= 0x7f0903f4;
		public static int t7	= 0x7f0903f5;
		public static int u7	= 0x7f0903f6;
		public static int v7	= 0x7f0903f7;
		public static int w7	= 0x7f0903f8;
		public static int x7	= 0x7f0903f9;
		public static int y7	= 0x7f0903fa;
		public static int z7	= 0x7f0903fb;
		public static int A7	= 0x7f0903fc;
		public static int B7	= 0x7f0903fd;
		public static int C7	= 0x7f0903fe;
		public static int D7	= 0x7f0903ff;
		public static int E7	= 0x7f090400;
		public static int F7	= 0x7f090401;
		public static int G7	= 0x7f090402;
		public static int H7	= 0x7f090403;
		public static int I7	= 0x7f090404;
		public static int J7	= 0x7f090405;
		public static int K7	= 0x7f090406;
		public static int L7	= 0x7f090407;
		public static int M7	= 0x7f090408;
		public static int N7	= 0x7f090409;
		public static int O7	= 0x7f09040a;
		public static int P7	= 0x7f09040b;
		public static int Q7	= 0x7f09040c;
		public static int R7	= 0x7f09040d;
		public static int S7	= 0x7f09040e;
		public static int T7	= 0x7f09040f;
		public static int U7	= 0x7f090410;
		public static int V7	= 0x7f090411;
		public static int W7	= 0x7f090412;
		public static int X7	= 0x7f090413;
		public static int Y7	= 0x7f090414;
		public static int Z7	= 0x7f090415;
		public static int a8	= 0x7f090416;
		public static int b8	= 0x7f090417;
		public static int c8	= 0x7f090418;
		public static int d8	= 0x7f090419;
		public static int e8	= 0x7f09041a;
		public static int f8	= 0x7f09041b;
		public static int g8	= 0x7f09041c;
		public static int h8	= 0x7f09041d;
		public static int i8	= 0x7f09041e;
		/**
		 * j8, at 0x7f09041f, is the last literal. It closes the run that climbs by one from k7 at
		 * 0x7f0903ec over 52 names.
		 */
		public static int j8	= 0x7f09041f;

		// Named view ids read by the bindings, taken from the generated R.
		public static int action_button = app.resource.R.id.action_button;
		/**
		 * These Java names match their R.id names one for one. If an id is renamed in R, the
		 * matching line here must change too, or the stale reference stops this file from
		 * compiling.
		 */
		public static int address = app.resource.R.id.address;
		public static int article_title = app.resource.R.id.article_title;
		public static int badge = app.resource.R.id.badge;
		public static int badge_icon = app.resource.R.id.badge_icon;
		public static int bio = app.resource.R.id.bio;
		public static int cancel_button = app.resource.R.id.cancel_button;
		public static int caption = app.resource.R.id.caption;
		public static int check_box = app.resource.R.id.check_box;
		public static int check_five = app.resource.R.id.check_five;
		public static int check_four = app.resource.R.id.check_four;
		public static int check_one = app.resource.R.id.check_one;
		public static int check_three = app.resource.R.id.check_three;
		public static int check_two = app.resource.R.id.check_two;
		public static int company = app.resource.R.id.company;
		public static int confirm_button = app.resource.R.id.confirm_button;
		public static int content_layout = app.resource.R.id.content_layout;
		public static int content_row = app.resource.R.id.content_row;
		public static int count = app.resource.R.id.count;
		public static int cover_image = app.resource.R.id.cover_image;
		public static int divider = app.resource.R.id.divider;
		public static int edit_first_image = app.resource.R.id.edit_first_image;
		public static int edit_second_image = app.resource.R.id.edit_second_image;
		public static int edit_seek_bar = app.resource.R.id.edit_seek_bar;
		public static int edit_text = app.resource.R.id.edit_text;
		public static int edit_text_label = app.resource.R.id.edit_text_label;
		public static int edit_third_image = app.resource.R.id.edit_third_image;
		public static int email = app.resource.R.id.email;
		public static int followers = app.resource.R.id.followers;
		public static int following = app.resource.R.id.following;
		public static int frame_five = app.resource.R.id.frame_five;
		public static int frame_four = app.resource.R.id.frame_four;
		public static int frame_image_view = app.resource.R.id.frame_image_view;
		public static int frame_one = app.resource.R.id.frame_one;
		public static int frame_three = app.resource.R.id.frame_three;
		public static int frame_two = app.resource.R.id.frame_two;
		public static int header = app.resource.R.id.header;
		public static int icon = app.resource.R.id.icon;
		public static int icon_fifth = app.resource.R.id.icon_fifth;
		public static int icon_first = app.resource.R.id.icon_first;
		public static int icon_fourth = app.resource.R.id.icon_fourth;
		public static int icon_second = app.resource.R.id.icon_second;
		public static int icon_third = app.resource.R.id.icon_third;
		public static int image_button = app.resource.R.id.image_button;
		public static int image_button_container = app.resource.R.id.image_button_container;
		public static int inner_layout = app.resource.R.id.inner_layout;
		public static int job_title = app.resource.R.id.job_title;
		public static int join_date = app.resource.R.id.join_date;
		public static int label_five = app.resource.R.id.label_five;
		public static int label_four = app.resource.R.id.label_four;
		public static int label_one = app.resource.R.id.label_one;
		public static int label_seven = app.resource.R.id.label_seven;
		public static int label_six = app.resource.R.id.label_six;
		public static int label_three = app.resource.R.id.label_three;
		public static int label_two = app.resource.R.id.label_two;
		public static int last_seen = app.resource.R.id.last_seen;
		public static int left_container = app.resource.R.id.left_container;
		public static int location = app.resource.R.id.location;
		public static int message_text = app.resource.R.id.message_text;
		public static int negative_button = app.resource.R.id.negative_button;
		public static int overlay_content = app.resource.R.id.overlay_content;
		public static int overlay_divider = app.resource.R.id.overlay_divider;
		public static int overlay_frame = app.resource.R.id.overlay_frame;
		public static int overlay_include = app.resource.R.id.overlay_include;
		public static int pager_button = app.resource.R.id.pager_button;
		public static int pager_indicator = app.resource.R.id.pager_indicator;
		public static int phone = app.resource.R.id.phone;
		public static int positive_button = app.resource.R.id.positive_button;
		public static int price = app.resource.R.id.price;
		public static int radio_five = app.resource.R.id.radio_five;
		public static int radio_four = app.resource.R.id.radio_four;
		public static int radio_one = app.resource.R.id.radio_one;
		public static int radio_three = app.resource.R.id.radio_three;
		public static int radio_two = app.resource.R.id.radio_two;
		public static int rating = app.resource.R.id.rating;
		public static int right_container = app.resource.R.id.right_container;
		public static int row_first_image = app.resource.R.id.row_first_image;
		public static int row_fourth_image = app.resource.R.id.row_fourth_image;
		public static int row_label = app.resource.R.id.row_label;
		public static int row_second_image = app.resource.R.id.row_second_image;
		public static int row_third_image = app.resource.R.id.row_third_image;
		public static int seek_bar = app.resource.R.id.seek_bar;
		public static int seek_bar_two = app.resource.R.id.seek_bar_two;
		public static int status_text = app.resource.R.id.status_text;
		public static int subtitle = app.resource.R.id.subtitle;
		public static int subtitle_text = app.resource.R.id.subtitle_text;
		public static int text_view = app.resource.R.id.text_view;
		public static int thumbnail = app.resource.R.id.thumbnail;
		public static int timestamp = app.resource.R.id.timestamp;
		public static int title = app.resource.R.id.title;
		public static int title_text = app.resource.R.id.title_text;
		public static int toolbar_edit_text = app.resource.R.id.toolbar_edit_text;
		public static int toolbar_icon_bottom = app.resource.R.id.toolbar_icon_bottom;
		public static int toolbar_icon_left = app.resource.R.id.toolbar_icon_left;
		public static int toolbar_icon_right = app.resource.R.id.toolbar_icon_right;
		public static int toolbar_icon_top = app.resource.R.id.toolbar_icon_top;
		public static int view_pager = app.resource.R.id.view_pager;
		public static int website = app.resource.R.id.website;

		/**
		 * A second group of R.id reads. toolbar_popup here and Id.popupMenu read the same R field,
		 * so both names give the same number.
		 */
		public static int annotation_check = app.resource.R.id.annotation_check;
		public static int annotation_settings = app.resource.R.id.annotation_settings;
		public static int annotation_status = app.resource.R.id.annotation_status;
		public static int toolbar_anchor = app.resource.R.id.toolbar_anchor;
		public static int toolbar_popup = app.resource.R.id.toolbar_popup;

		/**
		 * MenuIds holds both literals and R-based ids. Its static initializer assigns all of them
		 * in the order written, the 478 literals first and the view ids read from R after.
		 */
		private MenuIds() {
		}
	}

	/**
	 * 128 literals beginning 0x7f0c, named a through Z, a0 through Z0 and a1 through x1, followed
	 * by fields read from app.resource.R.layout, so the named part of this holder carries layout
	 * ids. The qualified form of R is needed because IdIds has its own int field R among the
	 * literals.
	 */
	public static final class IdIds {
		/**
		 * a and b are 0x7f0c001f and 0x7f0c0020, c jumps to 0x7f0c003a, and c through i climb by
		 * one to 0x7f0c0040.
		 */
		public static int a		= 0x7f0c001f;
		public static int b		= 0x7f0c0020;
		public static int c		= 0x7f0c003a;
		public static int d		= 0x7f0c003b;
		public static int e		= 0x7f0c003c;
		public static int f		= 0x7f0c003d;
		public static int g		= 0x7f0c003e;
		public static int h		= 0x7f0c003f;
		public static int i		= 0x7f0c0040;
		public static int j		= 0x7f0c0042;
		public static int k		= 0x7f0c0043;
		public static int l		= 0x7f0c0044;
		public static int m		= 0x7f0c004a;
		/**
		 * m at 0x7f0c004a, n at 0x7f0c0059 and o at 0x7f0c009a show the early uneven steps before
		 * the longer runs from w on.
		 */
		public static int n		= 0x7f0c0059;
		public static int o		= 0x7f0c009a;
		public static int p		= 0x7f0c009c;
		public static int q		= 0x7f0c009d;
		public static int r		= 0x7f0c009e;
		public static int s		= 0x7f0c009f;
		public static int t		= 0x7f0c00a0;
		public static int u		= 0x7f0c00a2;
		public static int v		= 0x7f0c00a3;
		public static int w		= 0x7f0c00a5;
		public static int x		= 0x7f0c00a6;
		public static int y		= 0x7f0c00a7;
		public static int z		= 0x7f0c00a8;
		public static int A		= 0x7f0c00a9;
		public static int B		= 0x7f0c00aa;
		public static int C		= 0x7f0c00ab;
		public static int D		= 0x7f0c00ac;
		public static int E		= 0x7f0c00ad;
		public static int F		= 0x7f0c00ae;
		public static int G		= 0x7f0c00af;
		public static int H		= 0x7f0c00b0;
		public static int I		= 0x7f0c00b1;
		public static int J		= 0x7f0c00b2;
		public static int K		= 0x7f0c00b3;
		public static int L		= 0x7f0c00b4;
		public static int M		= 0x7f0c00b5;
		public static int N		= 0x7f0c00b6;
		public static int O		= 0x7f0c00b7;
		public static int P		= 0x7f0c00b8;
		public static int Q		= 0x7f0c00b9;
		public static int R		= 0x7f0c00ba;
		public static int S		= 0x7f0c00bb;
		public static int T		= 0x7f0c00bc;
		public static int U		= 0x7f0c00bd;
		public static int V		= 0x7f0c00be;
		/**
		 * V at 0x7f0c00be and W at 0x7f0c00c4 mark the last gap among the literals. From W the
		 * values climb by one through x1, so x1 is 0x7f0c0113.
		 */
		public static int W		= 0x7f0c00c4;
		public static int X		= 0x7f0c00c5;
		public static int Y		= 0x7f0c00c6;
		public static int Z		= 0x7f0c00c7;
		public static int a0	= 0x7f0c00c8;
		public static int b0	= 0x7f0c00c9;
		public static int c0	= 0x7f0c00ca;
		public static int d0	= 0x7f0c00cb;
		public static int e0	= 0x7f0c00cc;
		public static int f0	= 0x7f0c00cd;
		public static int g0	= 0x7f0c00ce;
		public static int h0	= 0x7f0c00cf;
		public static int i0	= 0x7f0c00d0;
		public static int j0	= 0x7f0c00d1;
		public static int k0	= 0x7f0c00d2;
		public static int l0	= 0x7f0c00d3;
		public static int m0	= 0x7f0c00d4;
		public static int n0	= 0x7f0c00d5;
		public static int o0	= 0x7f0c00d6;
		public static int p0	= 0x7f0c00d7;
		public static int q0	= 0x7f0c00d8;
		public static int r0	= 0x7f0c00d9;
		public static int s0	= 0x7f0c00da;
		public static int t0	= 0x7f0c00db;
		public static int u0	= 0x7f0c00dc;
		public static int v0	= 0x7f0c00dd;
		public static int w0	= 0x7f0c00de;
		public static int x0	= 0x7f0c00df;
		public static int y0	= 0x7f0c00e0;
		public static int z0	= 0x7f0c00e1;
		public static int A0	= 0x7f0c00e2;
		public static int B0	= 0x7f0c00e3;
		public static int C0	= 0x7f0c00e4;
		public static int D0	= 0x7f0c00e5;
		public static int E0	= 0x7f0c00e6;
		public static int F0	= 0x7f0c00e7;
		public static int G0	= 0x7f0c00e8;
		public static int H0	= 0x7f0c00e9;
		public static int I0	= 0x7f0c00ea;
		public static int J0	= 0x7f0c00eb;
		public static int K0	= 0x7f0c00ec;
		public static int L0	= 0x7f0c00ed;
		public static int M0	= 0x7f0c00ee;
		public static int N0	= 0x7f0c00ef;
		public static int O0	= 0x7f0c00f0;
		public static int P0	= 0x7f0c00f1;
		public static int Q0	= 0x7f0c00f2;
		public static int R0	= 0x7f0c00f3;
		public static int S0	= 0x7f0c00f4;
		public static int T0	= 0x7f0c00f5;
		public static int U0	= 0x7f0c00f6;
		public static int V0	= 0x7f0c00f7;
		public static int W0	= 0x7f0c00f8;
		public static int X0	= 0x7f0c00f9;
		public static int Y0	= 0x7f0c00fa;
		public static int Z0	= 0x7f0c00fb;
		public static int a1	= 0x7f0c00fc;
		public static int b1	= 0x7f0c00fd;
		public static int c1	= 0x7f0c00fe;
		public static int d1	= 0x7f0c00ff;
		public static int e1	= 0x7f0c0100;
		public static int f1	= 0x7f0c0101;
		public static int g1	= 0x7f0c0102;
		public static int h1	= 0x7f0c0103;
		public static int i1	= 0x7f0c0104;
		public static int j1	= 0x7f0c0105;
		public static int k1	= 0x7f0c0106;
		public static int l1	= 0x7f0c0107;
		public static int m1	= 0x7f0c0108;
		public static int n1	= 0x7f0c0109;
		public static int o1	= 0x7f0c010a;
		public static int p1	= 0x7f0c010b;
		public static int q1	= 0x7f0c010c;
		public static int r1	= 0x7f0c010d;
		public static int s1	= 0x7f0c010e;
		public static int t1	= 0x7f0c010f;
		public static int u1	= 0x7f0c0110;
		public static int v1	= 0x7f0c0111;
		public static int w1	= 0x7f0c0112;
		public static int x1	= 0x7f0c0113;

		// Named layout ids read by the bindings, taken from the generated R.
		public static int article_item = app.resource.R.layout.article_item;
		/**
		 * Apart from the two at the end, the Java names in this block repeat the R.layout names.
		 * frame_image here and Layouts.frame_image read the same R.layout.frame_image, so the two
		 * holders give one value under the same name.
		 */
		public static int button_bar = app.resource.R.layout.button_bar;
		public static int button_text = app.resource.R.layout.button_text;
		public static int dialog_buttons = app.resource.R.layout.dialog_buttons;
		public static int edit_text_seek_bar = app.resource.R.layout.edit_text_seek_bar;
		public static int edit_text_toolbar = app.resource.R.layout.edit_text_toolbar;
		public static int frame_container = app.resource.R.layout.frame_container;
		public static int frame_image = app.resource.R.layout.frame_image;
		public static int image_button_layout = app.resource.R.layout.image_button_layout;
		public static int image_row = app.resource.R.layout.image_row;
		public static int image_toolbar = app.resource.R.layout.image_toolbar;
		public static int item_container = app.resource.R.layout.item_container;
		public static int item_product_card = app.resource.R.layout.item_product_card;
		public static int linear_container = app.resource.R.layout.linear_container;
		public static int media_item = app.resource.R.layout.media_item;
		public static int nested_scroll = app.resource.R.layout.nested_scroll;
		public static int overlay_layout = app.resource.R.layout.overlay_layout;
		public static int pager_indicator_layout = app.resource.R.layout.pager_indicator_layout;
		public static int plain_container = app.resource.R.layout.plain_container;
		public static int radio_group = app.resource.R.layout.radio_group;
		public static int rotation_seek_bar = app.resource.R.layout.rotation_seek_bar;
		public static int simple_row = app.resource.R.layout.simple_row;
		public static int table_seek_bar = app.resource.R.layout.table_seek_bar;
		public static int table_seek_bar_two = app.resource.R.layout.table_seek_bar_two;
		public static int text_layout = app.resource.R.layout.text_layout;

		/**
		 * Here the Java names differ from R: toolbar_control reads control_toolbar and
		 * trackpadSettings reads trackpad_settings, so a search by one spelling misses the other.
		 */
		public static int toolbar_control = app.resource.R.layout.control_toolbar;
		public static int trackpadSettings = app.resource.R.layout.trackpad_settings;

		private IdIds() {
		}
	}

	/**
	 * 374 literals beginning 0x7f12: a through Z, every name with suffixes 0 to 5, and suffix 6
	 * from a6 to j6. Three groups read from app.resource.R.string follow them, with a last group
	 * of three after the constructor. Field order only fixes the order of assignment during
	 * initialization, and none of these fields reads another, so moving the trailing group would
	 * not change any value.
	 */
	public static final class StringIds {
		public static int a		= 0x7f120024;
		public static int b		= 0x7f120025;
		public static int c		= 0x7f120026;
		public static int d		= 0x7f120028;
		public static int e		= 0x7f12002a;
		public static int f		= 0x7f12002b;
		public static int g		= 0x7f12002c;
		public static int h		= 0x7f12002d;
		public static int i		= 0x7f120034;
		public static int j		= 0x7f120037;
		public static int k		= 0x7f120038;
		public static int l		= 0x7f120039;
		public static int m		= 0x7f12003a;
		public static int n		= 0x7f12003b;
		public static int o		= 0x7f12003c;
		public static int p		= 0x7f12003d;
		public static int q		= 0x7f12003e;
		public static int r		= 0x7f12003f;
		public static int s		= 0x7f120040;
		public static int t		= 0x7f120041;
		public static int u		= 0x7f120042;
		public static int v		= 0x7f120043;
		public static int w		= 0x7f120044;
		public static int x		= 0x7f12004b;
		public static int y		= 0x7f12004c;
		public static int z		= 0x7f12004d;
		/**
		 * z at 0x7f12004d, A at 0x7f120051 and B at 0x7f120057 show the uneven early spacing. D at
		 * 0x7f12006f then starts a run that climbs by one through N at 0x7f120079.
		 */
		public static int A		= 0x7f120051;
		public static int B		= 0x7f120057;
		public static int C		= 0x7f120058;
		public static int D		= 0x7f12006f;
		public static int E		= 0x7f120070;
		public static int F		= 0x7f120071;
		public static int G		= 0x7f120072;
		public static int H		= 0x7f120073;
		public static int I		= 0x7f120074;
		public static int J		= 0x7f120075;
		public static int K		= 0x7f120076;
		public static int L		= 0x7f120077;
		public static int M		= 0x7f120078;
		public static int N		= 0x7f120079;
		public static int O		= 0x7f12007c;
		public static int P		= 0x7f12007e;
		public static int Q		= 0x7f12007f;
		/**
		 * This is the int field named R that makes the string reads below write
		 * app.resource.R.string in full.
		 */
		public static int R		= 0x7f120085;
		public static int S		= 0x7f12008a;
		public static int T		= 0x7f12008b;
		public static int U		= 0x7f12008c;
		public static int V		= 0x7f12008d;
		public static int W		= 0x7f12008e;
		public static int X		= 0x7f12008f;
		public static int Y		= 0x7f120090;
		public static int Z		= 0x7f120091;
		public static int a0	= 0x7f120092;
		public static int b0	= 0x7f120093;
		public static int c0	= 0x7f120094;
		public static int d0	= 0x7f120095;
		public static int e0	= 0x7f120096;
		public static int f0	= 0x7f120097;
		public static int g0	= 0x7f120098;
		public static int h0	= 0x7f120099;
		public static int i0	= 0x7f12009a;
		public static int j0	= 0x7f1200a7;
		public static int k0	= 0x7f1200a8;
		public static int l0	= 0x7f1200b0;
		public static int m0	= 0x7f1200b2;
		public static int n0	= 0x7f1200b3;
		public static int o0	= 0x7f1200b4;
		public static int p0	= 0x7f1200b5;
		public static int q0	= 0x7f1200b6;
		public static int r0	= 0x7f1200b7;
		public static int s0	= 0x7f1200b8;
		public static int t0	= 0x7f1200ba;
		public static int u0	= 0x7f1200d1;
		public static int v0	= 0x7f1200d2;
		public static int w0	= 0x7f1200d3;
		public static int x0	= 0x7f1200d4;
		public static int y0	= 0x7f1200d5;
		public static int z0	= 0x7f1200d6;
		public static int A0	= 0x7f1200d7;
		public static int B0	= 0x7f1200fe;
		/**
		 * The step from B0 at 0x7f1200fe to C0 at 0x7f12013f is 0x41. After it the values move in
		 * short runs and skips, such as R0 at 0x7f120167 to S0 at 0x7f120188.
		 */
		public static int C0	= 0x7f12013f;
		public static int D0	= 0x7f120140;
		public static int E0	= 0x7f120144;
		public static int F0	= 0x7f120145;
		public static int G0	= 0x7f120158;
		public static int H0	= 0x7f120159;
		public static int I0	= 0x7f12015a;
		public static int J0	= 0x7f12015b;
		public static int K0	= 0x7f12015c;
		public static int L0	= 0x7f12015d;
		public static int M0	= 0x7f12015e;
		public static int N0	= 0x7f12015f;
		public static int O0	= 0x7f120160;
		public static int P0	= 0x7f120161;
		public static int Q0	= 0x7f120162;
		public static int R0	= 0x7f120167;
		public static int S0	= 0x7f120188;
		public static int T0	= 0x7f120189;
		public static int U0	= 0x7f120192;
		public static int V0	= 0x7f120193;
		public static int W0	= 0x7f120195;
		public static int X0	= 0x7f120196;
		public static int Y0	= 0x7f120197;
		public static int Z0	= 0x7f120198;
		public static int a1	= 0x7f120199;
		public static int b1	= 0x7f12019a;
		public static int c1	= 0x7f12019b;
		public static int d1	= 0x7f1201a2;
		public static int e1	= 0x7f1201a4;
		public static int f1	= 0x7f1201a5;
		public static int g1	= 0x7f1201a6;
		public static int h1	= 0x7f1201a7;
		public static int i1	= 0x7f1201a8;
		public static int j1	= 0x7f1201ac;
		public static int k1	= 0x7f1201ad;
		public static int l1	= 0x7f1201ae;
		public static int m1	= 0x7f1201b0;
		public static int n1	= 0x7f1201b1;
		public static int o1	= 0x7f1201b2;
		public static int p1	= 0x7f1201b3;
		public static int q1	= 0x7f1201b4;
		public static int r1	= 0x7f1201b5;
		public static int s1	= 0x7f1201b6;
		public static int t1	= 0x7f1201b7;
		public static int u1	= 0x7f1201b8;
		public static int v1	= 0x7f1201b9;
		public static int w1	= 0x7f1201ba;
		public static int x1	= 0x7f1201bb;
		public static int y1	= 0x7f1201bc;
		public static int z1	= 0x7f1201bd;
		public static int A1	= 0x7f1201be;
		public static int B1	= 0x7f1201bf;
		public static int C1	= 0x7f1201c0;
		public static int D1	= 0x7f1201c1;
		public static int E1	= 0x7f1201c2;
		public static int F1	= 0x7f1201c3;
		public static int G1	= 0x7f1201c4;
		public static int H1	= 0x7f1201c5;
		public static int I1	= 0x7f1201c6;
		public static int J1	= 0x7f1201c7;
		public static int K1	= 0x7f1201c8;
		public static int L1	= 0x7f1201c9;
		public static int M1	= 0x7f1201ca;
		public static int N1	= 0x7f1201ce;
		/**
		 * N1 at 0x7f1201ce is followed by O1 at 0x7f1201e2. Further gaps come after U1, W1 and Y1
		 * before the long unbroken run begins.
		 */
		public static int O1	= 0x7f1201e2;
		public static int P1	= 0x7f1201e3;
		public static int Q1	= 0x7f1201e4;
		public static int R1	= 0x7f1201e7;
		public static int S1	= 0x7f1201e8;
		public static int T1	= 0x7f1201e9;
		public static int U1	= 0x7f1201ea;
		public static int V1	= 0x7f1201ff;
		public static int W1	= 0x7f120200;
		public static int X1	= 0x7f12021a;
		public static int Y1	= 0x7f12021b;
		public static int Z1	= 0x7f12021e;
		public static int a2	= 0x7f12021f;
		public static int b2	= 0x7f120220;
		public static int c2	= 0x7f120221;
		public static int d2	= 0x7f120222;
		public static int e2	= 0x7f120223;
		public static int f2	= 0x7f120224;
		public static int g2	= 0x7f120225;
		public static int h2	= 0x7f120226;
		public static int i2	= 0x7f120227;
		public static int j2	= 0x7f120228;
		public static int k2	= 0x7f120229;
		public static int l2	= 0x7f12022a;
		public static int m2	= 0x7f12022b;
		public static int n2	= 0x7f12022c;
		public static int o2	= 0x7f12022d;
		public static int p2	= 0x7f12022e;
		public static int q2	= 0x7f12022f;
		public static int r2	= 0x7f120230;
		public static int s2	= 0x7f120231;
		public static int t2	= 0x7f120232;
		public static int u2	= 0x7f120233;
		public static int v2	= 0x7f120234;
		public static int w2	= 0x7f120235;
		public static int x2	= 0x7f120236;
		public static int y2	= 0x7f120237;
		public static int z2	= 0x7f120238;
		public static int A2	= 0x7f120239;
		public static int B2	= 0x7f12023a;
		public static int C2	= 0x7f12023b;
		public static int D2	= 0x7f12023c;
		public static int E2	= 0x7f12023d;
		public static int F2	= 0x7f12023e;
		public static int G2	= 0x7f12023f;
		public static int H2	= 0x7f120240;
		public static int I2	= 0x7f120241;
		public static int J2	= 0x7f120242;
		public static int K2	= 0x7f120243;
		public static int L2	= 0x7f120244;
		public static int M2	= 0x7f120245;
		public static int N2	= 0x7f120246;
		public static int O2	= 0x7f120247;
		public static int P2	= 0x7f120248;
		public static int Q2	= 0x7f120249;
		public static int R2	= 0x7f12024a;
		public static int S2	= 0x7f12024b;
		public static int T2	= 0x7f12024c;
		public static int U2	= 0x7f12024d;
		public static int V2	= 0x7f12024e;
		public static int W2	= 0x7f12024f;
		public static int X2	= 0x7f120250;
		public static int Y2	= 0x7f120251;
		public static int Z2	= 0x7f120252;
		public static int a3	= 0x7f120253;
		public static int b3	= 0x7f120254;
		public static int c3	= 0x7f120255;
		public static int d3	= 0x7f120256;
		public static int e3	= 0x7f120257;
		public static int f3	= 0x7f120258;
		public static int g3	= 0x7f120259;
		public static int h3	= 0x7f12025a;
		public static int i3	= 0x7f12025b;
		public static int j3	= 0x7f12025c;
		public static int k3	= 0x7f12025e;
		public static int l3	= 0x7f12025f;
		public static int m3	= 0x7f120260;
		public static int n3	= 0x7f120261;
		public static int o3	= 0x7f120262;
		public static int p3	= 0x7f120263;
		public static int q3	= 0x7f120264;
		public static int r3	= 0x7f120265;
		public static int s3	= 0x7f120266;
		public static int t3	= 0x7f120267;
		/**
		 * From u3 at 0x7f120270 the values climb by one with no gap through j6 at 0x7f120301.
		 * Within this stretch a value can be checked by counting: a4, 32 names after u3, is
		 * 0x7f120290.
		 */
		public static int u3	= 0x7f120270;
		public static int v3	= 0x7f120271;
		public static int w3	= 0x7f120272;
		public static int x3	= 0x7f120273;
		public static int y3	= 0x7f120274;
		public static int z3	= 0x7f120275;
		public static int A3	= 0x7f120276;
		public static int B3	= 0x7f120277;
		public static int C3	= 0x7f120278;
		public static int D3	= 0x7f120279;
		public static int E3	= 0x7f12027a;
		public static int F3	= 0x7f12027b;
		public static int G3	= 0x7f12027c;
		public static int H3	= 0x7f12027d;
		public static int I3	= 0x7f12027e;
		public static int J3	= 0x7f12027f;
		public static int K3	= 0x7f120280;
		public static int L3	= 0x7f120281;
		public static int M3	= 0x7f120282;
		public static int N3	= 0x7f120283;
		public static int O3	= 0x7f120284;
		public static int P3	= 0x7f120285;
		public static int Q3	= 0x7f120286;
		public static int R3	= 0x7f120287;
		public static int S3	= 0x7f120288;
		public static int T3	= 0x7f120289;
		public static int U3	= 0x7f12028a;
		public static int V3	= 0x7f12028b;
		public static int W3	= 0x7f12028c;
		public static int X3	= 0x7f12028d;
		public static int Y3	= 0x7f12028e;
		public static int Z3	= 0x7f12028f;
		public static int a4	= 0x7f120290;
		public static int b4	= 0x7f120291;
		public static int c4	= 0x7f120292;
		public static int d4	= 0x7f120293;
		public static int e4	= 0x7f120294;
		public static int f4	= 0x7f120295;
		public static int g4	= 0x7f120296;
		public static int h4	= 0x7f120297;
		public static int i4	= 0x7f120298;
		public static int j4	= 0x7f120299;
		public static int k4	= 0x7f12029a;
		public static int l4	= 0x7f12029b;
		public static int m4	= 0x7f12029c;
		public static int n4	= 0x7f12029d;
		public static int o4	= 0x7f12029e;
		public static int p4	= 0x7f12029f;
		public static int q4	= 0x7f1202a0;
		public static int r4	= 0x7f1202a1;
		public static int s4	= 0x7f1202a2;
		public static int t4	= 0x7f1202a3;
		public static int u4	= 0x7f1202a4;
		public static int v4	= 0x7f1202a5;
		public static int w4	= 0x7f1202a6;
		public static int x4	= 0x7f1202a7;
		public static int y4	= 0x7f1202a8;
		public static int z4	= 0x7f1202a9;
		public static int A4	= 0x7f1202aa;
		public static int B4	= 0x7f1202ab;
		public static int C4	= 0x7f1202ac;
		public static int D4	= 0x7f1202ad;
		public static int E4	= 0x7f1202ae;
		public static int F4	= 0x7f1202af;
		public static int G4	= 0x7f1202b0;
		public static int H4	= 0x7f1202b1;
		public static int I4	= 0x7f1202b2;
		public static int J4	= 0x7f1202b3;
		public static int K4	= 0x7f1202b4;
		public static int L4	= 0x7f1202b5;
		public static int M4	= 0x7f1202b6;
		public static int N4	= 0x7f1202b7;
		public static int O4	= 0x7f1202b8;
		public static int P4	= 0x7f1202b9;
		public static int Q4	= 0x7f1202ba;
		public static int R4	= 0x7f1202bb;
		public static int S4	= 0x7f1202bc;
		public static int T4	= 0x7f1202bd;
		public static int U4	= 0x7f1202be;
		public static int V4	= 0x7f1202bf;
		public static int W4	= 0x7f1202c0;
		public static int X4	= 0x7f1202c1;
		public static int Y4	= 0x7f1202c2;
		public static int Z4	= 0x7f1202c3;
		public static int a5	= 0x7f1202c4;
		public static int b5	= 0x7f1202c5;
		public static int c5	= 0x7f1202c6;
		public static int d5	= 0x7f1202c7;
		public static int e5	= 0x7f1202c8;
		public static int f5	= 0x7f1202c9;
		public static int g5	= 0x7f1202ca;
		public static int h5	= 0x7f1202cb;
		public static int i5	= 0x7f1202cc;
		public static int j5	= 0x7f1202cd;
		public static int k5	= 0x7f1202ce;
		public static int l5	= 0x7f1202cf;
		public static int m5	= 0x7f1202d0;
		public static int n5	= 0x7f1202d1;
		public static int o5	= 0x7f1202d2;
		public static int p5	= 0x7f1202d3;
		public static int q5	= 0x7f1202d4;
		public static int r5	= 0x7f1202d5;
		public static int s5	= 0x7f1202d6;
		public static int t5	= 0x7f1202d7;
		public static int u5	= 0x7f1202d8;
		public static int v5	= 0x7f1202d9;
		public static int w5	= 0x7f1202da;
		public static int x5	= 0x7f1202db;
		public static int y5	= 0x7f1202dc;
		public static int z5	= 0x7f1202dd;
		public static int A5	= 0x7f1202de;
		public static int B5	= 0x7f1202df;
		public static int C5	= 0x7f1202e0;
		public static int D5	= 0x7f1202e1;
		public static int E5	= 0x7f1202e2;
		public static int F5	= 0x7f1202e3;
		public static int G5	= 0x7f1202e4;
		public static int H5	= 0x7f1202e5;
		public static int I5	= 0x7f1202e6;
		public static int J5	= 0x7f1202e7;
		public static int K5	= 0x7f1202e8;
		public static int L5	= 0x7f1202e9;
		public static int M5	= 0x7f1202ea;
		public static int N5	= 0x7f1202eb;
		public static int O5	= 0x7f1202ec;
		public static int P5	= 0x7f1202ed;
		public static int Q5	= 0x7f1202ee;
		public static int R5	= 0x7f1202ef;
		public static int S5	= 0x7f1202f0;
		public static int T5	= 0x7f1202f1;
		public static int U5	= 0x7f1202f2;
		public static int V5	= 0x7f1202f3;
		public static int W5	= 0x7f1202f4;
		public static int X5	= 0x7f1202f5;
		public static int Y5	= 0x7f1202f6;
		public static int Z5	= 0x7f1202f7;
		public static int a6	= 0x7f1202f8;
		public static int b6	= 0x7f1202f9;
		public static int c6	= 0x7f1202fa;
		public static int d6	= 0x7f1202fb;
		public static int e6	= 0x7f1202fc;
		public static int f6	= 0x7f1202fd;
		public static int g6	= 0x7f1202fe;
		public static int h6	= 0x7f1202ff;
		public static int i6	= 0x7f120300;
		public static int j6	= 0x7f120301;

		/**
		 * In this group the Java name and the R.string name are the same, unlike the group below,
		 * which renames as it reads.
		 */
		public static int annotation_hint = app.resource.R.string.annotation_hint;
		public static int annotation_mode_one = app.resource.R.string.annotation_mode_one;
		public static int annotation_mode_two = app.resource.R.string.annotation_mode_two;
		public static int fps_turbo = app.resource.R.string.fps_turbo;
		public static int fps_ultra = app.resource.R.string.fps_ultra;
		public static int fps_high = app.resource.R.string.fps_high;
		public static int fps_medium = app.resource.R.string.fps_medium;
		public static int fps_low = app.resource.R.string.fps_low;
		public static int touch_mode_gesture = app.resource.R.string.touch_mode_gesture;
		public static int touch_mode_trackpad = app.resource.R.string.touch_mode_trackpad;

		/**
		 * This group renames on the way in: each camelCase Java name reads a snake_case R name,
		 * and the label fields read names that start with performance_. So fpsLabel holds
		 * R.string.performance_fps and srsCodecLabel holds R.string.performance_srs_codec.
		 */
		public static int waitAccessTitle = app.resource.R.string.wait_access_title;
		public static int waitAccessBody = app.resource.R.string.wait_access_body;
		public static int connectionTypeLan = app.resource.R.string.connection_type_lan;
		public static int connectionTypeWan = app.resource.R.string.connection_type_wan;
		public static int connectionTypeRelay = app.resource.R.string.connection_type_relay;
		public static int fpsLabel = app.resource.R.string.performance_fps;
		public static int videoBitrateLabel = app.resource.R.string.performance_video_bitrate;
		public static int audioBitrateLabel = app.resource.R.string.performance_audio_bitrate;
		public static int pingLabel = app.resource.R.string.performance_ping;
		public static int codecLabel = app.resource.R.string.performance_codec;
		public static int resolutionLabel = app.resource.R.string.performance_resolution;
		public static int playerFpsLabel = app.resource.R.string.performance_player_fps;
		public static int connectionTypeLabel = app.resource.R.string.performance_connection_type;
		public static int srsSettingLabel = app.resource.R.string.performance_srs_setting;
		public static int displayLabel = app.resource.R.string.performance_display;
		public static int bitrateLimitLabel = app.resource.R.string.performance_bitrate_limit;
		public static int networkTypeLabel = app.resource.R.string.performance_network_type;
		public static int srsCodecLabel = app.resource.R.string.performance_srs_codec;

		/**
		 * The fields declared after this constructor are still static and are initialized with the
		 * rest when StringIds first loads. Where a constructor sits among static fields has no
		 * effect on them.
		 */
		private StringIds() {
		}

		/**
		 * These three are assigned last in this holder's initializer, after every field above.
		 * They still spell out app.resource.R because of the int field R that StringIds declares.
		 */
		public static int dialog_positive = app.resource.R.string.dialog_positive;
		public static int dialog_negative = app.resource.R.string.dialog_negative;
		public static int ip_suffix = app.resource.R.string.ip_suffix;
	}

	/**
	 * 32 literals, a through z and then A through F, all beginning 0x7f13 and rising in
	 * declaration order from 0x7f13000b to 0x7f1304b2. This holder has no fields read from R and
	 * no member named R.
	 */
	public static final class PluralIds {
		public static int a		= 0x7f13000b;
		/**
		 * The first step is large, from a at 0x7f13000b to b at 0x7f130130. After it, short runs
		 * such as d through k, 0x7f130137 to 0x7f13013e, climb by one.
		 */
		public static int b		= 0x7f130130;
		public static int c		= 0x7f130135;
		public static int d		= 0x7f130137;
		public static int e		= 0x7f130138;
		public static int f		= 0x7f130139;
		public static int g		= 0x7f13013a;
		public static int h		= 0x7f13013b;
		public static int i		= 0x7f13013c;
		public static int j		= 0x7f13013d;
		public static int k		= 0x7f13013e;
		public static int l		= 0x7f130153;
		public static int m		= 0x7f130154;
		public static int n		= 0x7f130155;
		public static int o		= 0x7f130156;
		public static int p		= 0x7f130157;
		public static int q		= 0x7f130185;
		public static int r		= 0x7f130197;
		public static int s		= 0x7f1302b5;
		public static int t		= 0x7f13032b;
		public static int u		= 0x7f13032c;
		public static int v		= 0x7f13032d;
		public static int w		= 0x7f13032e;
		public static int x		= 0x7f13032f;
		public static int y		= 0x7f130331;
		public static int z		= 0x7f130332;
		public static int A		= 0x7f130333;
		/**
		 * The step from A at 0x7f130333 to B at 0x7f1304ad is large. After it the values stay
		 * close: C is 0x7f1304ae, then D through F run from 0x7f1304b0 to 0x7f1304b2.
		 */
		public static int B		= 0x7f1304ad;
		public static int C		= 0x7f1304ae;
		public static int D		= 0x7f1304b0;
		public static int E		= 0x7f1304b1;
		public static int F		= 0x7f1304b2;

		private PluralIds() {
		}
	}

	/**
	 * Pairs one int array with named positions into it. indexOne through indexEight hold 1 to 8,
	 * and unusedIndex has no initializer, so it takes Java's default of 0. Together the nine names
	 * cover positions 0 to 8 of the nine-element colorIndices. For example,
	 * colorIndices[indexThree] is colorIndices[3], which is 0x7f040425, the same number as
	 * ColorIds.d.
	 */
	public static final class Styleable {
		/**
		 * The array is created once, when Styleable initializes. The field is public and not
		 * final, so any code can replace the array or write its elements, and every later reader
		 * sees the change. ColorIds keeps its own literal copies of these numbers, and such writes
		 * do not touch them.
		 */
		public static int[] colorIndices = {0x7f040422, 0x7f040423, 0x7f040424, 0x7f040425, 0x7f040426, 0x7f040427, 0x7f040428, 0x7f040429, 0x7f04042a};
		/**
		 * With no initializer this int starts at 0, so it picks the first element, 0x7f040422,
		 * which equals ColorIds.a.
		 */
		public static int unusedIndex;
		/**
		 * The JVM's class initialization lets every thread see the values assigned here once
		 * Styleable has loaded. A later plain assignment to one of these non-volatile fields
		 * carries no such guarantee for other threads.
		 */
		public static int indexOne = 1;
		public static int indexTwo = 2;
		public static int indexThree = 3;
		public static int indexFour = 4;
		public static int indexFive = 5;
		public static int indexSix = 6;
		public static int indexSeven = 7;
		/**
		 * 8 is the last valid index into the nine-element array. An index of 9 or more, or a
		 * negative one, makes the array read throw ArrayIndexOutOfBoundsException, so the array
		 * must grow before any index past 8 is used.
		 */
		public static int indexEight = 8;

		private Styleable() {
		}
	}

	/**
	 * Six literals from 0x7f150001 to 0x7f150006, one apart from a to f, with no fields read from
	 * R.
	 */
	public static final class StyleIds {
		public static int a		= 0x7f150001;
		public static int b		= 0x7f150002;
		public static int c		= 0x7f150003;
		public static int d		= 0x7f150004;
		public static int e		= 0x7f150005;
		public static int f		= 0x7f150006;

		private StyleIds() {
		}
	}

	/**
	 * Named string ids read by the screens, taken from the generated R.
	 */
	public static final class StringRes {
		/**
		 * A bare R works in this holder and the ones after it: StringRes declares no field named
		 * R, AppResources declares none, and the file has no imports, so the simple name resolves
		 * to the type app.resource.R. Adding an int field named R here would change that
		 * resolution and break these lines.
		 */
		public static int button_ok = R.string.button_ok;
		public static int progressButtonText = R.string.progressButtonText;
		public static int unavailableTitle = R.string.unavailableTitle;
		public static int unavailableMessageFormat = R.string.unavailableMessageFormat;

		private StringRes() {
		}
	}

	/**
	 * Named layout ids read by the bindings, taken from the generated R.
	 */
	public static final class Layouts {
		public static int button_progress = R.layout.button_progress;
		public static int checked_preference = R.layout.checked_preference;
		/**
		 * This reads the same R field as IdIds.frame_image, which spells the package out. Both
		 * resolve to app.resource.R, so the two hold the same value after initialization unless
		 * one of them is reassigned.
		 */
		public static int frame_image = R.layout.frame_image;
		public static int frame_text = R.layout.frame_text;
		public static int grid_text = R.layout.grid_text;
		public static int image_edit = R.layout.image_edit;
		public static int image_text = R.layout.image_text;
		public static int linear_layout = R.layout.linear_layout;
		public static int relative_frame = R.layout.relative_frame;
		public static int spinner_grid = R.layout.spinner_grid;
		public static int table_seek = R.layout.table_seek;
		public static int left_mouse_button = R.layout.left_mouse_button;
		public static int right_mouse_button = R.layout.right_mouse_button;
		public static int watermark_layout = R.layout.watermark_layout;

		private Layouts() {
		}
	}

	/**
	 * Named view ids read by the bindings, taken from the generated R.
	 */
	public static final class Ids {
		/**
		 * Each field here reads R.id under the same name. edit_text and seek_bar also appear in
		 * MenuIds and read the same R.id fields, so Ids.edit_text equals MenuIds.edit_text and
		 * Ids.seek_bar equals MenuIds.seek_bar.
		 */
		public static int edit_label = R.id.edit_label;
		public static int edit_text = R.id.edit_text;
		public static int first_check = R.id.first_check;
		public static int frame_image_image = R.id.frame_image_image;
		public static int frame_text_frame = R.id.frame_text_frame;
		public static int frame_text_label = R.id.frame_text_label;
		public static int grid_text_grid = R.id.grid_text_grid;
		public static int grid_text_label = R.id.grid_text_label;
		public static int image_edit_left_image = R.id.image_edit_left_image;
		public static int image_edit_right_image = R.id.image_edit_right_image;
		public static int image_text_container = R.id.image_text_container;
		public static int image_text_label = R.id.image_text_label;
		public static int image_text_left_image = R.id.image_text_left_image;
		public static int image_text_right_image = R.id.image_text_right_image;
		public static int preference_list = R.id.preference_list;
		public static int progress_bar = R.id.progress_bar;
		public static int progress_button = R.id.progress_button;
		public static int progress_label = R.id.progress_label;
		public static int relative_frame_frame = R.id.relative_frame_frame;
		public static int second_check = R.id.second_check;
		public static int seek_bar = R.id.seek_bar;
		public static int seek_button = R.id.seek_button;
		public static int spinner_grid_frame = R.id.spinner_grid_frame;
		public static int spinner_grid_grid = R.id.spinner_grid_grid;
		public static int spinner_grid_image = R.id.spinner_grid_image;
		public static int spinner_grid_second_label = R.id.spinner_grid_second_label;
		public static int spinner_grid_spinner = R.id.spinner_grid_spinner;
		public static int mouse_button = R.id.mouse_button;
		public static int watermark_text = R.id.watermark_text;
		public static int watermark_name = R.id.watermark_name;
		public static int watermark_user = R.id.watermark_user;

		private Ids() {
		}
	}

	/**
	 * Named dimensions read by the mouse button layouts, taken from the generated R.
	 */
	public static final class Dimens {
		/**
		 * This is the only dimension read from R anywhere in this file. DimenIds holds literals
		 * and one drawable id instead.
		 */
		public static int mouse_button_margin = R.dimen.mouse_button_margin;

		private Dimens() {
		}
	}

	/**
	 * Session toolbar layouts, taken from the generated R.
	 */
	public static final class Layout {
		/**
		 * The qualified app.resource.R appears here although Layout has no field named R. A bare R
		 * would resolve to the same class, so both spellings give the same value. Layout differs
		 * from the Layouts holder above by one letter, and the two share no fields.
		 */
		public static int sessionToolbar = app.resource.R.layout.session_toolbar;
		public static int toolbarFrameImage = app.resource.R.layout.toolbar_frame_image;

		private Layout() {
		}
	}

	/**
	 * Session toolbar drawables, taken from the generated R.
	 */
	public static final class Drawable {
		/**
		 * Each camelCase field reads a snake_case R.drawable name, so keyboardShown comes from
		 * keyboard_shown and toggleDenied from toggle_denied. A search for one spelling will not
		 * find the other.
		 */
		public static int statusNormal = app.resource.R.drawable.status_normal;
		public static int statusActive = app.resource.R.drawable.status_active;
		public static int statusInactive = app.resource.R.drawable.status_inactive;
		public static int keyboardShown = app.resource.R.drawable.keyboard_shown;
		public static int keyboardHidden = app.resource.R.drawable.keyboard_hidden;
		public static int toggleDenied = app.resource.R.drawable.toggle_denied;

		private Drawable() {
		}
	}

	/**
	 * Session toolbar view ids, taken from the generated R.
	 */
	public static final class Id {
		/** The root of whichever toolbar popup is open. */
		public static int popupMenu = app.resource.R.id.toolbar_popup;

		/**
		 * popupMenu above is the only field in Id. It reads toolbar_popup, the same R field as
		 * MenuIds.toolbar_popup, so both give one number under two names.
		 */
		private Id() {
		}
	}
}
