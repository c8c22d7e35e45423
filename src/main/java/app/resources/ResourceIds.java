/*
 * Holds two kinds of public static data for other code to read: int fields whose values form short
 * counting runs, and int arrays of large numeric identifiers. The class declares no methods, so
 * nothing here computes anything; every value is set when the class is initialized. None of the
 * fields is final, so readers fetch each value at run time instead of having it copied into their
 * own code at compile time, and any code can change a field or an array element. Fields with no
 * initializer start at Java's default of zero, and most runs begin at that zero.
 */
package app.resources;

/**
 * Being abstract only stops direct instantiation with new. Every member is static, so no instance
 * is ever needed to reach a value.
 */
public abstract class ResourceIds
{
	/**
	 * Has no initializer, so it holds 0. index_m through index_s then count 1 to 7, giving this
	 * run eight consecutive values, 0 through 7.
	 */
	public static int index_l;
	public static int index_m = 1;
	public static int index_n = 2;
	public static int index_o = 3;
	public static int index_p = 4;
	public static int index_q = 5;
	public static int index_r = 6;
	public static int index_s = 7;
	/**
	 * Carries on the run that starts at index_c0 (0) and climbs by one to index_s0 (16). The
	 * declarations interleave several runs, so index_t0 at 17 follows index_s0 by value even
	 * though many lines separate them.
	 */
	public static int index_t0 = 17;
	/**
	 * index_T0 through index_Y0 count 1 to 6, and their zero is index_S0, declared further down.
	 * Read the values, not the line order, to see which fields belong together.
	 */
	public static int index_T0 = 1;
	public static int index_u0 = 18;
	public static int index_U0 = 2;
	/**
	 * Defaults to 0 and, with index_w at 1, forms a two-value run of its own, apart from index_v0
	 * at 19.
	 */
	public static int index_v;
	public static int index_v0 = 19;
	public static int index_V0 = 3;
	public static int index_w = 1;
	public static int index_w0 = 20;
	public static int index_W0 = 4;
	public static int index_x0 = 21;
	public static int index_X0 = 5;
	public static int index_y0 = 22;
	public static int index_Y0 = 6;
	public static int index_z0 = 23;
	public static int index_A0 = 24;
	public static int index_B0 = 25;
	/**
	 * Defaults to 0 and opens the longest run in this group. index_d0 through index_s0 take 1 to
	 * 16, and index_t0 through index_Q0 continue from 17 to 41.
	 */
	public static int index_c0;
	public static int index_C0 = 26;
	public static int index_d0 = 1;
	public static int index_D0 = 27;
	public static int index_e0 = 2;
	public static int index_E0 = 28;
	public static int index_f0 = 3;
	public static int index_F0 = 29;
	public static int index_g0 = 4;
	public static int index_G0 = 30;
	public static int index_h0 = 5;
	public static int index_H0 = 31;
	public static int index_i0 = 6;
	public static int index_I0 = 32;
	public static int index_j0 = 7;
	public static int index_J0 = 33;
	public static int index_k0 = 8;
	public static int index_K0 = 34;
	public static int index_l0 = 9;
	public static int index_L0 = 35;
	public static int index_m0 = 10;
	public static int index_M0 = 36;
	public static int index_n0 = 11;
	public static int index_N0 = 37;
	public static int index_o0 = 12;
	/**
	 * The value 38 is skipped here. index_N0 is 37 and index_O0 is 39, so no field in this run
	 * holds 38, and adding one to index_N0 does not give index_O0.
	 */
	public static int index_O0 = 39;
	public static int index_p0 = 13;
	public static int index_P0 = 40;
	public static int index_q0 = 14;
	public static int index_Q0 = 41;
	public static int index_r0 = 15;
	public static int index_s0 = 16;
	/**
	 * Takes the implicit zero and is the first member of the index_T0 to index_Y0 run, even though
	 * it is declared after them.
	 */
	public static int index_S0;
	/**
	 * index_D defaults to 0 and index_E through index_J hold 1 to 6, which makes seven values.
	 */
	public static int index_D;
	public static int index_E = 1;
	public static int index_F = 2;
	public static int index_G = 3;
	public static int index_H = 4;
	public static int index_I = 5;
	public static int index_J = 6;
	/**
	 * index_N defaults to 0 and index_O through index_Y count 1 to 11, which makes twelve values
	 * ending at index_Y.
	 */
	public static int index_N;
	public static int index_O = 1;
	public static int index_P = 2;
	public static int index_Q = 3;
	public static int index_R = 4;
	public static int index_S = 5;
	public static int index_T = 6;
	public static int index_U = 7;
	public static int index_V = 8;
	public static int index_W = 9;
	public static int index_X = 10;
	public static int index_Y = 11;
	/**
	 * Stands alone at the default zero, with no initializer.
	 */
	public static int index_a1;
	/**
	 * index_c1 (0) and index_d1 (1) form a pair.
	 */
	public static int index_c1;
	public static int index_d1 = 1;
	/**
	 * index_f1 (0) starts a run through index_g1 to index_v1 that reaches 16. The short uppercase
	 * runs from index_L1 and index_O1 are woven in between its members.
	 */
	public static int index_f1;
	public static int index_g1 = 1;
	public static int index_h1 = 2;
	public static int index_i1 = 3;
	public static int index_j1 = 4;
	public static int index_k1 = 5;
	public static int index_l1 = 6;
	/**
	 * index_L1 at 0 and index_M1 at 1 form a pair placed inside the index_f1 run.
	 */
	public static int index_L1;
	public static int index_m1 = 7;
	public static int index_M1 = 1;
	public static int index_n1 = 8;
	public static int index_o1 = 9;
	/**
	 * index_O1 (0) begins a run in which index_P1 through index_Z1 hold 1 to 11 and index_a2 holds
	 * 12.
	 */
	public static int index_O1;
	public static int index_p1 = 10;
	public static int index_P1 = 1;
	public static int index_q1 = 11;
	public static int index_Q1 = 2;
	public static int index_r1 = 12;
	public static int index_R1 = 3;
	public static int index_s1 = 13;
	public static int index_S1 = 4;
	public static int index_t1 = 14;
	public static int index_T1 = 5;
	public static int index_u1 = 15;
	public static int index_U1 = 6;
	public static int index_v1 = 16;
	public static int index_V1 = 7;
	public static int index_W1 = 8;
	/**
	 * index_x1 (0) and index_y1 (1) form another pair sitting inside the larger runs.
	 */
	public static int index_x1;
	public static int index_X1 = 9;
	public static int index_y1 = 1;
	public static int index_Y1 = 10;
	public static int index_Z1 = 11;
	public static int index_a2 = 12;
	/**
	 * index_a2 is 12 and index_b2 is 15, so 13 and 14 have no field in this run, and index_c2
	 * follows at 16.
	 */
	public static int index_b2 = 15;
	public static int index_c2 = 16;
	/**
	 * index_e2, index_E2, index_g2 and index_G2 all take the default zero, and index_h2 and
	 * index_H2 below both hold 1. Comparing these fields by value cannot tell them apart.
	 */
	public static int index_e2;
	public static int index_E2;
	public static int index_g2;
	public static int index_G2;
	public static int index_h2 = 1;
	public static int index_H2 = 1;
	/**
	 * index_I2 through index_W2 rise from 2 to 16, continuing upward from index_H2 at 1.
	 */
	public static int index_I2 = 2;
	public static int index_J2 = 3;
	public static int index_K2 = 4;
	/**
	 * index_l2, index_m2 and index_n2 form a three-value run, 0 to 2.
	 */
	public static int index_l2;
	public static int index_L2 = 5;
	public static int index_m2 = 1;
	public static int index_M2 = 6;
	public static int index_n2 = 2;
	public static int index_N2 = 7;
	public static int index_O2 = 8;
	public static int index_P2 = 9;
	public static int index_Q2 = 10;
	public static int index_R2 = 11;
	public static int index_S2 = 12;
	public static int index_T2 = 13;
	public static int index_U2 = 14;
	public static int index_V2 = 15;
	public static int index_W2 = 16;
	/**
	 * index_W2 is 16 and index_X2 is 19, so 17 and 18 have no field. index_Y2 ends the run at 20.
	 */
	public static int index_X2 = 19;
	public static int index_Y2 = 20;
	/**
	 * index_a3 and index_A3 hold 0 and 1. index_b3 and index_c3 then start at 1, not 0.
	 */
	public static int index_a3;
	public static int index_A3 = 1;
	public static int index_b3 = 1;
	public static int index_c3 = 2;
	/**
	 * Zero-default pairs follow here and below: index_C3 with index_D3, index_F3 with index_G3,
	 * and index_I3 with index_J3. index_L3, index_M3 and index_N3 count 0 to 2. All of these sit
	 * inside the index_e3 to index_l3 run, which counts 1 to 8.
	 */
	public static int index_C3;
	public static int index_D3 = 1;
	public static int index_e3 = 1;
	public static int index_f3 = 2;
	public static int index_F3;
	public static int index_g3 = 3;
	public static int index_G3 = 1;
	public static int index_h3 = 4;
	public static int index_i3 = 5;
	public static int index_I3;
	public static int index_j3 = 6;
	public static int index_J3 = 1;
	public static int index_k3 = 7;
	public static int index_l3 = 8;
	public static int index_L3;
	public static int index_M3 = 1;
	/**
	 * index_n3 (0) through index_w3 (9) give ten consecutive values.
	 */
	public static int index_n3;
	public static int index_N3 = 2;
	public static int index_o3 = 1;
	public static int index_p3 = 2;
	public static int index_q3 = 3;
	public static int index_r3 = 4;
	public static int index_s3 = 5;
	public static int index_t3 = 6;
	public static int index_u3 = 7;
	public static int index_v3 = 8;
	public static int index_w3 = 9;
	/**
	 * Stands alone at the default zero.
	 */
	public static int index_z3;
	/**
	 * index_C4 (0) through index_J4 (7) count up by one. index_f4, declared among them, is a
	 * separate field that also holds 0.
	 */
	public static int index_C4;
	public static int index_D4 = 1;
	public static int index_E4 = 2;
	public static int index_f4;
	public static int index_F4 = 3;
	public static int index_G4 = 4;
	public static int index_H4 = 5;
	public static int index_I4 = 6;
	public static int index_J4 = 7;
	/**
	 * A single field left at the default zero.
	 */
	public static int index_l4;
	/**
	 * index_o4 (0) through index_x4 (9) give ten values, interleaved with the uppercase run that
	 * begins at index_T4.
	 */
	public static int index_o4;
	public static int index_p4 = 1;
	public static int index_q4 = 2;
	public static int index_r4 = 3;
	public static int index_s4 = 4;
	public static int index_t4 = 5;
	/**
	 * index_T4 (0) starts an uppercase run: index_U4 through index_Z4 hold 1 to 6 and index_A5
	 * through index_D5 hold 7 to 10.
	 */
	public static int index_T4;
	public static int index_u4 = 6;
	public static int index_U4 = 1;
	public static int index_v4 = 7;
	public static int index_V4 = 2;
	public static int index_w4 = 8;
	public static int index_W4 = 3;
	public static int index_x4 = 9;
	public static int index_X4 = 4;
	public static int index_Y4 = 5;
	public static int index_Z4 = 6;
	/**
	 * index_a5 through index_r5 count 7 to 24 with no gaps. From index_a5/index_A5 at 7 up to
	 * index_d5/index_D5 at 10, the lower- and uppercase fields hold equal values, so an equal
	 * value does not identify a single field.
	 */
	public static int index_a5 = 7;
	public static int index_A5 = 7;
	public static int index_b5 = 8;
	public static int index_B5 = 8;
	public static int index_c5 = 9;
	public static int index_C5 = 9;
	public static int index_d5 = 10;
	public static int index_D5 = 10;
	public static int index_e5 = 11;
	/**
	 * The uppercase run skips values here: index_D5 is 10, index_E5 is 12 and index_F5 is 14. The
	 * lowercase run alone holds 11 and 13 (index_e5 and index_g5), while index_f5 equals index_E5
	 * at 12 and index_h5 equals index_F5 at 14.
	 */
	public static int index_E5 = 12;
	public static int index_f5 = 12;
	public static int index_F5 = 14;
	public static int index_g5 = 13;
	public static int index_h5 = 14;
	/**
	 * Stands alone at the default zero.
	 */
	public static int index_H5;
	public static int index_i5 = 15;
	public static int index_j5 = 16;
	/**
	 * index_J5 (0) begins a run in which index_K5 through index_Z5 hold 1 to 16.
	 */
	public static int index_J5;
	public static int index_k5 = 17;
	public static int index_K5 = 1;
	public static int index_l5 = 18;
	public static int index_L5 = 2;
	public static int index_m5 = 19;
	public static int index_M5 = 3;
	public static int index_n5 = 20;
	public static int index_N5 = 4;
	public static int index_o5 = 21;
	public static int index_O5 = 5;
	public static int index_p5 = 22;
	public static int index_P5 = 6;
	public static int index_q5 = 23;
	public static int index_Q5 = 7;
	public static int index_r5 = 24;
	public static int index_R5 = 8;
	public static int index_S5 = 9;
	/**
	 * index_t5 (0) through index_z5 (6) make seven values.
	 */
	public static int index_t5;
	public static int index_T5 = 10;
	public static int index_u5 = 1;
	public static int index_U5 = 11;
	public static int index_v5 = 2;
	public static int index_V5 = 12;
	public static int index_w5 = 3;
	public static int index_W5 = 13;
	public static int index_x5 = 4;
	public static int index_X5 = 14;
	public static int index_y5 = 5;
	public static int index_Y5 = 15;
	public static int index_z5 = 6;
	public static int index_Z5 = 16;
	/**
	 * index_a6 does not follow index_z5 (6). It starts at 17 and climbs by one to index_z6 at 42.
	 */
	public static int index_a6 = 17;
	/**
	 * index_A6 starts at 43, one past index_z6, and rises to index_I6 at 51. Then 52 and 53 are
	 * skipped, since index_J6 is 54, and the run ends at index_Q6 with 61.
	 */
	public static int index_A6 = 43;
	public static int index_b6 = 18;
	public static int index_B6 = 44;
	public static int index_c6 = 19;
	public static int index_C6 = 45;
	public static int index_d6 = 20;
	public static int index_D6 = 46;
	public static int index_e6 = 21;
	public static int index_E6 = 47;
	public static int index_f6 = 22;
	public static int index_F6 = 48;
	public static int index_g6 = 23;
	public static int index_G6 = 49;
	public static int index_h6 = 24;
	public static int index_H6 = 50;
	public static int index_i6 = 25;
	public static int index_I6 = 51;
	public static int index_j6 = 26;
	public static int index_J6 = 54;
	public static int index_k6 = 27;
	public static int index_K6 = 55;
	public static int index_l6 = 28;
	public static int index_L6 = 56;
	public static int index_m6 = 29;
	public static int index_M6 = 57;
	public static int index_n6 = 30;
	public static int index_N6 = 58;
	public static int index_o6 = 31;
	public static int index_O6 = 59;
	public static int index_p6 = 32;
	public static int index_P6 = 60;
	public static int index_q6 = 33;
	public static int index_Q6 = 61;
	public static int index_r6 = 34;
	public static int index_s6 = 35;
	/**
	 * index_S6 defaults to 0, and index_T6 and index_U6 follow with 1 and 2.
	 */
	public static int index_S6;
	public static int index_t6 = 36;
	public static int index_T6 = 1;
	public static int index_u6 = 37;
	public static int index_U6 = 2;
	public static int index_v6 = 38;
	public static int index_w6 = 39;
	public static int index_x6 = 40;
	public static int index_y6 = 41;
	public static int index_z6 = 42;
	/**
	 * The arrays hold numbers from two ranges, one near 16.8 million and one near 2.13 billion.
	 * The largest, 2130969560 in attrIds_d3, is still below Integer.MAX_VALUE (2147483647), so
	 * each value fits in an int. This array has 29 entries in ascending order; inserting or
	 * removing one shifts the position of every entry after it.
	 */
	public static int[] attrIds_a = new int[] {
			2130968638, 2130968645, 2130968646, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968850, 
			2130968870, 2130968871, 2130968899, 2130968992, 2130968998, 2130969004, 2130969005, 2130969008, 2130969021, 2130969042, 
			2130969162, 2130969223, 2130969276, 2130969283, 2130969284, 2130969400, 2130969403, 2130969491, 2130969501 };
	/**
	 * A single-entry array is still read at position 0. 16842931 also opens attrIds_G1 and
	 * attrIds_z2.
	 */
	public static int[] attrIds_b = new int[] { 16842931 };
	/**
	 * 16843071 is also the first entry of attrIds_a0.
	 */
	public static int[] attrIds_c = new int[] { 16843071 };
	/**
	 * Has length zero: reading any position throws ArrayIndexOutOfBoundsException, and a loop over
	 * it runs no iterations.
	 */
	public static int[] attrIds_d = new int[0];
	/**
	 * Begins with the same two values as attrIds_a, but it is a separate array object, so writing
	 * into one leaves the other unchanged.
	 */
	public static int[] attrIds_e = new int[] { 2130968638, 2130968645, 2130968753, 2130968992, 2130969403, 2130969501 };
	public static int[] attrIds_f = new int[] { 2130968918, 2130969028 };
	public static int[] attrIds_g = new int[] { 16842994, 2130968696, 2130968697, 2130969151, 2130969152, 2130969220, 2130969362, 2130969364 };
	/**
	 * Holds the same six values, in the same order, as attrIds_M4. They are two distinct array
	 * objects, so keeping them equal means changing both.
	 */
	public static int[] attrIds_h = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	/**
	 * 16843161 ends this array, opens attrIds_j, and is the only entry of attrIds_N4.
	 */
	public static int[] attrIds_i = new int[] { 16842960, 16843161 };
	public static int[] attrIds_j = new int[] { 16843161, 16843849, 16843850, 16843851 };
	/**
	 * Eight entries: three from the lower range, then five from the upper range.
	 */
	public static int[] attrIds_k = new int[] { 16842964, 16843919, 16844096, 2130968899, 2130968919, 2130969141, 2130969142, 2130969393 };
	public static int[] attrIds_t = new int[] { 2130969387, 2130969388, 2130969390, 2130969391 };
	public static int[] attrIds_u = new int[] { 2130969138, 2130969139 };
	public static int[] attrIds_x = new int[] { 16843033, 2130969378, 2130969489, 2130969490 };
	public static int[] attrIds_y = new int[] { 16843074, 2130969486, 2130969487, 2130969488 };
	public static int[] attrIds_z = new int[] { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
	/**
	 * 21 entries: 16842804, which also opens attrIds_z, attrIds_b0, attrIds_K3, attrIds_R6 and
	 * attrIds_W6, followed by 20 values from the upper range.
	 */
	public static int[] attrIds_A = new int[] { 
			16842804, 2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968883, 2130968884, 2130968885, 2130968886, 
			2130968888, 2130968889, 2130968890, 2130968891, 2130968942, 2130968966, 2130968975, 2130969065, 2130969144, 2130969443, 
			2130969471 };
	/**
	 * 125 entries in ascending order: two from the lower range, then 123 from the upper. Many
	 * upper values run consecutively, for example 2130968577 to 2130968589.
	 */
	public static int[] attrIds_B = new int[] { 
			16842839, 16842926, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 
			2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 
			2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 
			2130968606, 2130968607, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615, 2130968631, 2130968668, 2130968689, 
			2130968690, 2130968691, 2130968692, 2130968693, 2130968699, 2130968700, 2130968712, 2130968719, 2130968760, 2130968761, 
			2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968773, 2130968774, 2130968781, 2130968820, 2130968866, 
			2130968867, 2130968868, 2130968875, 2130968877, 2130968893, 2130968894, 2130968896, 2130968897, 2130968898, 2130969004, 
			2130969019, 2130969147, 2130969148, 2130969149, 2130969150, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 
			2130969158, 2130969159, 2130969160, 2130969161, 2130969245, 2130969246, 2130969247, 2130969275, 2130969277, 2130969289, 
			2130969291, 2130969292, 2130969293, 2130969314, 2130969320, 2130969321, 2130969322, 2130969375, 2130969376, 2130969410, 
			2130969454, 2130969456, 2130969457, 2130969458, 2130969460, 2130969461, 2130969462, 2130969463, 2130969466, 2130969467, 
			2130969504, 2130969505, 2130969506, 2130969507, 2130969539, 2130969548, 2130969549, 2130969550, 2130969551, 2130969552, 
			2130969553, 2130969554, 2130969555, 2130969556, 2130969557 };
	/**
	 * Seven entries, all from the upper range.
	 */
	public static int[] attrIds_C = new int[] { 2130968639, 2130968649, 2130968651, 2130969006, 2130969189, 2130969228, 2130969538 };
	/**
	 * Eleven entries. The last three, 2130969239, 2130969241 and 2130969242, are exactly the
	 * contents of attrIds_r2.
	 */
	public static int[] attrIds_K = new int[] { 2130968647, 2130968899, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130968999, 2130969239, 2130969241, 2130969242 };
	/**
	 * Twelve entries. Like attrIds_K, it starts with 2130968647 followed by 2130968899.
	 */
	public static int[] attrIds_L = new int[] { 2130968647, 2130968899, 2130969034, 2130969037, 2130969039, 2130969040, 2130969043, 2130969055, 2130969056, 2130969057, 2130969064, 2130969199 };
	/**
	 * Thirteen entries. The lower-range value 16843840 comes first, so 2130968647 sits at position
	 * 1 here instead of position 0 as in attrIds_K and attrIds_L.
	 */
	public static int[] attrIds_M = new int[] { 16843840, 2130968647, 2130968658, 2130968659, 2130968660, 2130968661, 2130968662, 2130968664, 2130968665, 2130968666, 2130968980, 2130969328, 2130969331 };
	public static int[] attrIds_Z = new int[] { 2130968619 };
	/**
	 * Thirteen entries, opening with the pair 16843071 and 16843072.
	 */
	public static int[] attrIds_a0 = new int[] { 16843071, 16843072, 2130968703, 2130968704, 2130968705, 2130968707, 2130968708, 2130968709, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816 };
	/**
	 * 42 entries in ascending order: seven from the lower range, then 35 from the upper.
	 */
	public static int[] attrIds_b0 = new int[] { 
			16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968715, 2130968716, 2130968717, 2130968718, 2130968721, 2130968722, 2130968723, 2130968725, 2130968726, 
			2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968736, 2130968737, 2130968738, 2130968740, 2130968746, 2130968747, 2130968748, 2130968749, 2130968750, 2130968751, 
			2130968752, 2130968910, 2130968997, 2130969009, 2130969013, 2130969300, 2130969328, 2130969331, 2130969359, 2130969468, 2130969472 };
	/**
	 * Seven entries. It shares 2130969324 and 2130969366 with attrIds_Z2 but starts at 2130968714
	 * rather than 2130968713.
	 */
	public static int[] attrIds_R0 = new int[] { 2130968714, 2130968732, 2130968733, 2130968734, 2130969324, 2130969365, 2130969366 };
	public static int[] attrIds_Z0 = new int[] { 2130969536 };
	public static int[] attrIds_b1 = new int[] { 2130969183, 2130969325 };
	/**
	 * Seventeen entries, all from the upper range.
	 */
	public static int[] attrIds_e1 = new int[] { 2130968756, 2130968757, 2130968818, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130969194, 2130969307, 2130969309, 2130969394, 2130969491, 2130969492, 2130969503 };
	public static int[] attrIds_w1 = new int[] { 2130969074, 2130969075 };
	/**
	 * Opens with 16843173, the same first value as attrIds_p2, then mixes both ranges for five
	 * entries in all.
	 */
	public static int[] attrIds_z1 = new int[] { 16843173, 16843551, 16844359, 2130968620, 2130969061 };
	public static int[] attrIds_A1 = new int[] { 16843015, 2130968694, 2130968701, 2130968702 };
	/**
	 * 110 entries. attrIds_E1 holds these same values plus 16843189, 16843190 and 2130968865, but
	 * not the final 2130969540, which gives it 112. attrIds_C1 shares the long stretch from
	 * 2130969076 upward.
	 */
	public static int[] attrIds_B1 = new int[] { 
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 
			16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 
			16843702, 16843770, 16843840, 2130968623, 2130968653, 2130968654, 2130968655, 2130968711, 2130968801, 2130968802, 2130968882, 
			2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 
			2130968956, 2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130969076, 2130969077, 
			2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 
			2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 
			2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 
			2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 
			2130969119, 2130969120, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969214, 2130969215, 
			2130969255, 2130969269, 2130969521, 2130969523, 2130969540 };
	/**
	 * Shares the block from 2130968946 to 2130969129 with attrIds_B1, but ends with 2130969136
	 * instead of 2130969540.
	 */
	public static int[] attrIds_C1 = new int[] { 
			16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 
			16843700, 16843840, 2130968653, 2130968654, 2130968655, 2130968711, 2130968798, 2130968801, 2130968802, 2130968946, 
			2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 
			2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130968963, 2130968964, 2130969067, 2130969076, 2130969077, 
			2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 
			2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 
			2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 
			2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 
			2130969119, 2130969120, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969136 };
	public static int[] attrIds_D1 = new int[] { 2130968804, 2130969273 };
	/**
	 * Same as attrIds_B1 apart from the three added values 16843189, 16843190 and 2130968865 and
	 * the missing final 2130969540. A change to the shared values would need to be made in both
	 * arrays.
	 */
	public static int[] attrIds_E1 = new int[] { 
			16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 
			16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 
			16843560, 16843701, 16843702, 16843770, 16843840, 2130968623, 2130968653, 2130968654, 2130968655, 2130968711, 2130968801, 
			2130968802, 2130968865, 2130968882, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 
			2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968960, 2130968961, 2130968962, 2130968963, 
			2130968964, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 
			2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 
			2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 
			2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 
			2130969115, 2130969116, 2130969117, 2130969119, 2130969120, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 
			2130969129, 2130969214, 2130969215, 2130969255, 2130969269, 2130969521, 2130969523 };
	public static int[] attrIds_F1 = new int[] { 2130969060, 2130969392 };
	public static int[] attrIds_G1 = new int[] { 16842931, 2130969071, 2130969072, 2130969073, 2130969118, 2130969130, 2130969131 };
	/**
	 * Nine entries. After 2130968630 they run almost consecutively from 2130968844, with
	 * 2130968850 absent.
	 */
	public static int[] attrIds_H1 = new int[] { 2130968630, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849, 2130968851, 2130968852 };
	public static int[] attrIds_I1 = new int[] { 2130968628, 2130968629, 2130968652, 2130968759, 2130968887, 2130968979, 2130969374, 2130969476 };
	public static int[] attrIds_J1 = new int[] { 2130968899, 2130968927, 2130968997, 2130969359, 2130969363 };
	public static int[] attrIds_K1 = new int[] { 2130968656, 2130968657 };
	/**
	 * Seventeen entries starting with 16842766, the same first value as attrIds_O3 and attrIds_I5.
	 */
	public static int[] attrIds_N1 = new int[] { 
			16842766, 2130968647, 2130968648, 2130968667, 2130968899, 2130968910, 2130968934, 2130968935, 2130968997, 2130969007, 
			2130969192, 2130969282, 2130969300, 2130969328, 2130969331, 2130969359, 2130969531 };
	/**
	 * Its only entry, 2130968656, is also the first entry of attrIds_K1.
	 */
	public static int[] attrIds_d2 = new int[] { 2130968656 };
	public static int[] attrIds_f2 = new int[] { 2130969051, 2130969145 };
	public static int[] attrIds_i2 = new int[] { 2130968967, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973 };
	/**
	 * Ten entries: five from the lower range, then five from the upper.
	 */
	public static int[] attrIds_j2 = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968965, 2130968974, 2130968975, 2130968976, 2130969530 };
	public static int[] attrIds_k2 = new int[] { 16843017, 16843264, 2130968977 };
	/**
	 * Twelve entries, all from the lower range.
	 */
	public static int[] attrIds_o2 = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
	public static int[] attrIds_p2 = new int[] { 16843173, 16844052 };
	public static int[] attrIds_q2 = new int[] { 2130968622, 2130968684, 2130968819, 2130968841, 2130969237, 2130969301, 2130969302, 2130969303, 2130969542 };
	public static int[] attrIds_r2 = new int[] { 2130969239, 2130969241, 2130969242 };
	/**
	 * attrIds_s2, attrIds_t2 and attrIds_v2 overlap heavily. s2 has 18 entries and includes
	 * 16843552 and 16843553. The other two have 20 entries each, lack those two values, and match
	 * for their first 16 entries. After that, t2 ends with 2130969544 to 2130969547, while v2 ends
	 * with 2130969543 to 2130969546.
	 */
	public static int[] attrIds_s2 = new int[] { 
			16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 
			2130968843, 2130968978, 2130969214, 2130969216, 2130969521, 2130969523 };
	public static int[] attrIds_t2 = new int[] { 
			16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968843, 2130968978, 
			2130969214, 2130969216, 2130969521, 2130969523, 2130969544, 2130969545, 2130969546, 2130969547 };
	/**
	 * Twelve entries from the upper range, several of them also found in attrIds_s2.
	 */
	public static int[] attrIds_u2 = new int[] { 2130968843, 2130968882, 2130968978, 2130969059, 2130969216, 2130969255, 2130969258, 2130969259, 2130969260, 2130969261, 2130969367, 2130969521 };
	public static int[] attrIds_v2 = new int[] { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968843, 2130968978, 2130969214, 2130969216, 2130969521, 2130969523, 2130969543, 2130969544, 2130969545, 2130969546 };
	public static int[] attrIds_w2 = new int[] { 2130968978, 2130969216, 2130969217, 2130969218, 2130969230, 2130969232, 2130969233, 2130969526, 2130969527, 2130969528 };
	/**
	 * 68 entries. Unlike attrIds_B1, it skips 2130969107 inside the consecutive stretch, and it
	 * ends with 2130969190, 2130969196, 2130969200 and 2130969204.
	 */
	public static int[] attrIds_x2 = new int[] { 
			16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968653, 2130968654, 2130968655, 2130968711, 2130968801, 2130968802, 
			2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 
			2130969090, 2130969091, 2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 
			2130969104, 2130969105, 2130969106, 2130969108, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117, 2130969119, 
			2130969120, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969190, 2130969196, 2130969200, 2130969204 };
	/**
	 * Nine entries: five from the lower range, then four from the upper.
	 */
	public static int[] attrIds_y2 = new int[] { 16842927, 16842948, 16843046, 16843047, 16843048, 2130968871, 2130968876, 2130969198, 2130969358 };
	public static int[] attrIds_z2 = new int[] { 16842931, 16842996, 16842997, 16843137 };
	public static int[] attrIds_A2 = new int[] { 16843436, 16843437 };
	public static int[] attrIds_B2 = new int[] { 2130968640, 2130968641, 2130968642, 2130968643 };
	public static int[] attrIds_C2 = new int[] { 2130969164, 2130969165, 2130969166, 2130969167, 2130969168 };
	/**
	 * A single entry from the lower range, which also appears in attrIds_m4.
	 */
	public static int[] attrIds_D2 = new int[] { 16843296 };
	/**
	 * 21 entries: six from the lower range, then fifteen from the upper.
	 */
	public static int[] attrIds_F2 = new int[] { 
			16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968647, 2130968648, 2130968827, 2130968899, 2130969008, 2130969010, 
			2130969011, 2130969012, 2130969014, 2130969015, 2130969300, 2130969328, 2130969331, 2130969395, 2130969396 };
	/**
	 * Three entries. 2130969324 and 2130969366 also appear in attrIds_R0.
	 */
	public static int[] attrIds_Z2 = new int[] { 2130968713, 2130969324, 2130969366 };
	/**
	 * Nine entries, ending with the consecutive values 2130969558 to 2130969560.
	 */
	public static int[] attrIds_d3 = new int[] { 16843277, 2130968853, 2130968854, 2130968855, 2130968856, 2130969290, 2130969558, 2130969559, 2130969560 };
	public static int[] attrIds_m3 = new int[] { 16843191, 16843192, 16843193, 16843194, 2130969035, 2130969044, 2130969045, 2130969052, 2130969053, 2130969057 };
	public static int[] attrIds_x3 = new int[] { 16843237, 2130968706, 2130968715, 2130968717, 2130969300, 2130969328, 2130969331, 2130969389, 2130969395, 2130969396 };
	/**
	 * Identical in content to attrIds_B3. It is still a separate array object from B3.
	 */
	public static int[] attrIds_y3 = new int[] { 2130968701, 2130969532 };
	/**
	 * Same two values as attrIds_y3. Its second value, 2130969532, is also the only entry of
	 * attrIds_Q4.
	 */
	public static int[] attrIds_B3 = new int[] { 2130968701, 2130969532 };
	/**
	 * These two values are also the first two entries of attrIds_y4.
	 */
	public static int[] attrIds_E3 = new int[] { 2130969328, 2130969331 };
	/**
	 * attrIds_K3 on the next line holds these two values with 16842804 placed in front.
	 */
	public static int[] attrIds_H3 = new int[] { 16844159, 2130969144 };
	public static int[] attrIds_K3 = new int[] { 16842804, 16844159, 2130969144 };
	public static int[] attrIds_O3 = new int[] { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
	/**
	 * 23 entries: thirteen from the lower range, then ten from the upper.
	 */
	public static int[] attrIds_P3 = new int[] { 
			16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 
			16843375, 2130968590, 2130968608, 2130968610, 2130968621, 2130968805, 2130969014, 2130969015, 2130969229, 2130969354, 2130969509 };
	/**
	 * Nine entries; the lower-range values 16843052 to 16843057 run consecutively.
	 */
	public static int[] attrIds_Q3 = new int[] { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969281, 2130969397 };
	public static int[] attrIds_R3 = new int[] { 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210 };
	public static int[] attrIds_S3 = new int[] { 2130968623, 2130968882, 2130969213, 2130969215, 2130969255, 2130969521 };
	public static int[] attrIds_T3 = new int[] { 2130969231, 2130969234 };
	public static int[] attrIds_U3 = new int[] { 2130968626, 2130968842, 2130969067, 2130969211, 2130969214, 2130969360 };
	public static int[] attrIds_V3 = new int[] { 2130968857, 2130969068 };
	public static int[] attrIds_W3 = new int[] { 2130969440, 2130969441, 2130969442 };
	/**
	 * 21 entries, sharing several upper-range values with attrIds_L and attrIds_m3.
	 */
	public static int[] attrIds_X3 = new int[] { 16842964, 16842973, 16843039, 2130968899, 2130968991, 2130969034, 2130969036, 2130969038, 2130969039, 2130969040, 2130969041, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969054, 2130969057, 2130969199 };
	public static int[] attrIds_Y3 = new int[] { 2130968745, 2130969439 };
	public static int[] attrIds_Z3 = new int[] { 2130968879, 2130968880, 2130968881, 2130969143, 2130969186, 2130969195, 2130969219, 2130969225, 2130969235, 2130969510, 2130969511, 2130969512 };
	public static int[] attrIds_a4 = new int[] { 16843126, 16843465, 2130969236 };
	public static int[] attrIds_b4 = new int[] { 2130969386 };
	public static int[] attrIds_c4 = new int[] { 16843065, 2130968743, 2130968744, 2130968988, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969031, 2130969146, 2130969201, 2130969514 };
	public static int[] attrIds_d4 = new int[] { 16842972, 16843551, 2130969107, 2130969214, 2130969540 };
	/**
	 * Its single value also opens attrIds_b1.
	 */
	public static int[] attrIds_e4 = new int[] { 2130969183 };
	public static int[] attrIds_g4 = new int[] { 2130969202, 2130969537 };
	public static int[] attrIds_h4 = new int[] { 2130969238, 2130969244 };
	public static int[] attrIds_i4 = new int[] { 16842948, 16842987, 16842993, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130969069, 2130969299, 2130969373, 2130969379 };
	public static int[] attrIds_j4 = new int[] { 2130969030 };
	public static int[] attrIds_k4 = new int[] { 2130968663 };
	/**
	 * Seventeen entries: four from the lower range, then thirteen from the upper.
	 */
	public static int[] attrIds_m4 = new int[] { 16842970, 16843039, 16843296, 16843364, 2130968746, 2130968797, 2130968861, 2130968981, 2130969016, 2130969066, 2130969286, 2130969287, 2130969311, 2130969312, 2130969398, 2130969407, 2130969541 };
	public static int[] attrIds_n4 = new int[] { 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832 };
	public static int[] attrIds_y4 = new int[] { 2130969328, 2130969331, 2130969395, 2130969396 };
	/**
	 * Eighteen entries, ending with the consecutive values 2130969514 to 2130969517.
	 */
	public static int[] attrIds_z4 = new int[] { 16842788, 16843078, 16843486, 16843487, 2130968989, 2130968990, 2130969062, 2130969063, 2130969477, 2130969478, 2130969479, 2130969483, 2130969484, 2130969485, 2130969514, 2130969515, 2130969516, 2130969517 };
	public static int[] attrIds_A4 = new int[] { 2130969369, 2130969370, 2130969371 };
	public static int[] attrIds_B4 = new int[] { 16843039, 2130968609, 2130968624, 2130968644, 2130968647, 2130968648, 2130968899, 2130969187 };
	public static int[] attrIds_K4 = new int[] { 16842930, 16843126, 16843131, 16843362, 2130969276 };
	public static int[] attrIds_L4 = new int[] { 16842960, 2130968803 };
	/**
	 * Same six values, in the same order, as attrIds_h.
	 */
	public static int[] attrIds_M4 = new int[] { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
	/**
	 * A single entry equal to the last value of attrIds_i.
	 */
	public static int[] attrIds_N4 = new int[] { 16843161 };
	public static int[] attrIds_O4 = new int[] { 2130968862 };
	public static int[] attrIds_P4 = new int[] { 16843044, 16843045, 16843074, 2130969361, 2130969377, 2130969408, 2130969409, 2130969411, 2130969480, 2130969481, 2130969482, 2130969513, 2130969518, 2130969519 };
	/**
	 * A single entry, which is also the last value of attrIds_y3 and attrIds_B3.
	 */
	public static int[] attrIds_Q4 = new int[] { 2130969532 };
	public static int[] attrIds_R4 = new int[] { 16842754, 16842994, 16843087 };
	/**
	 * 25 entries running from 2130969412 to 2130969438, with 2130969424 and 2130969435 absent.
	 */
	public static int[] attrIds_S4 = new int[] { 2130969412, 2130969413, 2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419, 2130969420, 2130969421, 2130969422, 2130969423, 2130969425, 2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433, 2130969434, 2130969436, 2130969437, 2130969438 };
	/**
	 * Sixteen entries. The last four, 2130968966, 2130968975, 2130969443 and 2130969471, also
	 * appear at the end of attrIds_A.
	 */
	public static int[] attrIds_s5 = new int[] { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968966, 2130968975, 2130969443, 2130969471 };
	public static int[] attrIds_G5 = new int[] { 2130969469 };
	/**
	 * 62 entries: three from the lower range, then 59 from the upper range in consecutive blocks
	 * such as 2130968673 to 2130968683.
	 */
	public static int[] attrIds_I5 = new int[] { 16842766, 16842906, 16843088, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839, 2130968840, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906, 2130968907, 2130968911, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968993, 2130968994, 2130968995, 2130968996, 2130969000, 2130969001, 2130969002, 2130969003, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969270, 2130969271, 2130969272, 2130969278, 2130969279, 2130969280, 2130969328, 2130969331, 2130969381, 2130969382, 2130969383, 2130969384, 2130969385, 2130969404, 2130969405, 2130969406 };
	public static int[] attrIds_R6 = new int[] { 16842804, 2130968908, 2130968909 };
	/**
	 * 30 entries. It includes the consecutive values 2130968806 to 2130968811, which also appear
	 * in attrIds_a.
	 */
	public static int[] attrIds_V6 = new int[] { 16842927, 16843072, 2130968695, 2130968754, 2130968755, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130969162, 2130969163, 2130969188, 2130969199, 2130969221, 2130969222, 2130969276, 2130969400, 2130969401, 2130969402, 2130969491, 2130969493, 2130969494, 2130969495, 2130969496, 2130969497, 2130969498, 2130969499, 2130969500 };
	public static int[] attrIds_W6 = new int[] { 16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968647 };
	/**
	 * Eleven entries, all from the lower range, matching a stretch found in attrIds_s2.
	 */
	public static int[] attrIds_X6 = new int[] { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840 };
	public static int[] attrIds_Y6 = new int[] { 16842960, 2130968637, 2130968799, 2130968800, 2130968895, 2130969068, 2130969212, 2130969255, 2130969380, 2130969520, 2130969522 };
	public static int[] attrIds_Z6 = new int[] { 2130968803, 2130969295, 2130969296, 2130969297, 2130969298 };
	/**
	 * Five entries, opening with 16842752 and 16842970.
	 */
	public static int[] attrIds_a7 = new int[] { 16842752, 16842970, 2130969240, 2130969243, 2130969474 };
	public static int[] attrIds_b7 = new int[] { 16842964, 2130968647, 2130968648 };
	public static int[] attrIds_c7 = new int[] { 16842948 };
	/**
	 * Three entries, all from the lower range.
	 */
	public static int[] attrIds_d7 = new int[] { 16842960, 16842994, 16842995 };
}
