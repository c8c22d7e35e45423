/*
 * Keeps layout resource ids as public static int fields that other code reads by name. There are
 * two groups: literal values under one- and two-character names, and readable names that copy
 * com.jalravo.R.layout entries when the class is initialized. No method runs, and the only state
 * is the fields themselves. Since none is final, any code may reassign one and change what later
 * reads return. The class is abstract and declares only static members, so callers reach
 * everything through the class name and never need an instance.
 */
package app.resources2;


// Layout resource ids.
public abstract class LayoutIds {

    /**
     * The literal fields are not final, so they are not constant expressions. The compiler does
     * not copy their values into callers, a reader loads the current value at run time, and none
     * of them may be used as a case label in a switch statement. Changing a literal here therefore
     * reaches callers without recompiling them.
     */
    public static int a = 2131558428;
    public static int b = 2131558429;
    public static int c = 2131558430;
    public static int d = 2131558431;
    /**
     * Values rise from one field to the next but are not contiguous: d is 2131558431 and e is
     * 2131558433. No id can be found by adding one to its neighbour, so each must be read by name.
     */
    public static int e = 2131558433;
    public static int f = 2131558434;
    public static int g = 2131558435;
    public static int h = 2131558436;
    public static int i = 2131558437;
    public static int j = 2131558438;
    public static int k = 2131558439;
    public static int l = 2131558440;
    public static int m = 2131558441;
    public static int n = 2131558442;
    public static int o = 2131558443;
    public static int p = 2131558444;
    public static int q = 2131558445;
    public static int r = 2131558446;
    public static int s = 2131558447;
    public static int t = 2131558448;
    public static int u = 2131558449;
    public static int v = 2131558450;
    /**
     * Ordering by value matches ordering by name, which runs a to z, then A to Z, then the same
     * letters again with a digit suffix. w at 2131558452, following v at 2131558450, is another
     * skipped value.
     */
    public static int w = 2131558452;
    public static int x = 2131558453;
    public static int y = 2131558455;
    public static int z = 2131558456;
    public static int A = 2131558457;
    public static int B = 2131558458;
    public static int C = 2131558459;
    public static int D = 2131558460;
    public static int E = 2131558461;
    public static int F = 2131558463;
    public static int G = 2131558464;
    public static int H = 2131558465;
    public static int I = 2131558466;
    public static int J = 2131558467;
    public static int K = 2131558468;
    public static int L = 2131558469;
    public static int M = 2131558470;
    public static int N = 2131558471;
    public static int O = 2131558472;
    public static int P = 2131558473;
    public static int Q = 2131558476;
    public static int R = 2131558477;
    public static int S = 2131558478;
    public static int T = 2131558479;
    public static int U = 2131558480;
    public static int V = 2131558481;
    public static int W = 2131558483;
    public static int X = 2131558484;
    public static int Y = 2131558486;
    public static int Z = 2131558488;
    /**
     * The digit suffix starts a new pass through the alphabet: a0 holds 2131558490, two above Z at
     * 2131558488, so the rise in value carries on across the change of suffix.
     */
    public static int a0 = 2131558490;
    public static int b0 = 2131558491;
    public static int c0 = 2131558492;
    public static int d0 = 2131558493;
    public static int e0 = 2131558494;
    public static int f0 = 2131558495;
    public static int g0 = 2131558496;
    public static int h0 = 2131558497;
    public static int i0 = 2131558498;
    public static int j0 = 2131558499;
    public static int k0 = 2131558500;
    public static int l0 = 2131558501;
    public static int m0 = 2131558502;
    public static int n0 = 2131558503;
    public static int o0 = 2131558504;
    public static int p0 = 2131558505;
    public static int q0 = 2131558506;
    public static int r0 = 2131558507;
    public static int s0 = 2131558509;
    public static int t0 = 2131558510;
    public static int u0 = 2131558515;
    public static int v0 = 2131558518;
    public static int w0 = 2131558519;
    public static int x0 = 2131558521;
    public static int y0 = 2131558522;
    public static int z0 = 2131558526;
    public static int A0 = 2131558527;
    public static int B0 = 2131558529;
    public static int C0 = 2131558530;
    public static int D0 = 2131558531;
    public static int E0 = 2131558532;
    public static int F0 = 2131558534;
    public static int G0 = 2131558535;
    public static int H0 = 2131558536;
    public static int I0 = 2131558537;
    public static int J0 = 2131558539;
    public static int K0 = 2131558540;
    public static int L0 = 2131558546;
    public static int M0 = 2131558547;
    public static int N0 = 2131558548;
    public static int O0 = 2131558549;
    public static int P0 = 2131558550;
    public static int Q0 = 2131558551;
    public static int R0 = 2131558552;
    public static int S0 = 2131558553;
    public static int T0 = 2131558554;
    public static int U0 = 2131558555;
    public static int V0 = 2131558559;
    public static int W0 = 2131558560;
    public static int X0 = 2131558561;
    public static int Y0 = 2131558562;
    public static int Z0 = 2131558563;
    public static int a1 = 2131558564;
    public static int b1 = 2131558565;
    public static int c1 = 2131558566;
    public static int d1 = 2131558567;
    public static int e1 = 2131558568;
    public static int f1 = 2131558569;
    public static int g1 = 2131558570;
    public static int h1 = 2131558571;
    public static int i1 = 2131558572;
    public static int j1 = 2131558573;
    public static int k1 = 2131558574;
    /**
     * Steps can be wide: l1 holds 2131558591, seventeen above k1 at 2131558574.
     */
    public static int l1 = 2131558591;
    public static int m1 = 2131558592;
    public static int n1 = 2131558595;
    public static int o1 = 2131558596;
    public static int p1 = 2131558597;
    public static int q1 = 2131558599;
    public static int r1 = 2131558600;
    public static int s1 = 2131558601;
    public static int t1 = 2131558603;
    public static int u1 = 2131558604;
    public static int v1 = 2131558605;
    public static int w1 = 2131558606;
    public static int x1 = 2131558608;
    public static int y1 = 2131558609;
    public static int z1 = 2131558610;
    public static int A1 = 2131558611;
    public static int B1 = 2131558612;
    public static int C1 = 2131558613;
    public static int D1 = 2131558617;
    public static int E1 = 2131558618;
    public static int F1 = 2131558619;
    public static int G1 = 2131558622;
    public static int H1 = 2131558623;
    public static int I1 = 2131558624;
    public static int J1 = 2131558625;
    public static int K1 = 2131558626;
    public static int L1 = 2131558627;
    public static int M1 = 2131558628;
    public static int N1 = 2131558629;
    public static int O1 = 2131558630;
    public static int P1 = 2131558631;
    public static int Q1 = 2131558632;
    public static int R1 = 2131558633;
    public static int S1 = 2131558634;
    public static int T1 = 2131558635;
    public static int U1 = 2131558636;
    public static int V1 = 2131558637;
    public static int W1 = 2131558638;
    public static int X1 = 2131558639;
    public static int Y1 = 2131558640;
    public static int Z1 = 2131558641;
    public static int a2 = 2131558642;
    public static int b2 = 2131558643;
    public static int c2 = 2131558645;
    public static int d2 = 2131558646;
    public static int e2 = 2131558647;
    public static int f2 = 2131558648;
    public static int g2 = 2131558649;
    public static int h2 = 2131558651;
    public static int i2 = 2131558652;
    public static int j2 = 2131558654;
    public static int k2 = 2131558655;
    public static int l2 = 2131558656;
    public static int m2 = 2131558657;
    public static int n2 = 2131558658;
    public static int o2 = 2131558659;
    public static int p2 = 2131558660;
    public static int q2 = 2131558661;
    public static int r2 = 2131558662;
    public static int s2 = 2131558663;
    public static int t2 = 2131558664;
    public static int u2 = 2131558666;
    public static int v2 = 2131558667;
    public static int w2 = 2131558668;
    public static int x2 = 2131558669;
    public static int y2 = 2131558670;
    public static int z2 = 2131558671;
    public static int A2 = 2131558674;
    public static int B2 = 2131558684;
    public static int C2 = 2131558685;
    public static int D2 = 2131558686;
    public static int E2 = 2131558687;
    public static int F2 = 2131558689;
    public static int G2 = 2131558690;
    public static int H2 = 2131558691;
    public static int I2 = 2131558692;
    public static int J2 = 2131558693;
    public static int K2 = 2131558694;
    public static int L2 = 2131558696;
    public static int M2 = 2131558697;
    public static int N2 = 2131558698;
    public static int O2 = 2131558699;
    public static int P2 = 2131558701;
    public static int Q2 = 2131558702;
    public static int R2 = 2131558705;
    public static int S2 = 2131558712;
    public static int T2 = 2131558713;
    public static int U2 = 2131558714;
    public static int V2 = 2131558715;
    public static int W2 = 2131558716;
    public static int X2 = 2131558719;
    public static int Y2 = 2131558720;
    public static int Z2 = 2131558722;
    public static int a3 = 2131558723;
    public static int b3 = 2131558724;
    public static int c3 = 2131558725;
    public static int d3 = 2131558726;
    public static int e3 = 2131558727;
    public static int f3 = 2131558728;
    public static int g3 = 2131558729;
    public static int h3 = 2131558730;
    public static int i3 = 2131558731;
    public static int j3 = 2131558732;
    public static int k3 = 2131558734;
    public static int l3 = 2131558735;
    public static int m3 = 2131558736;
    public static int n3 = 2131558737;
    public static int o3 = 2131558738;
    public static int p3 = 2131558741;
    public static int q3 = 2131558742;
    public static int r3 = 2131558744;
    public static int s3 = 2131558746;
    public static int t3 = 2131558752;
    public static int u3 = 2131558765;
    public static int v3 = 2131558766;
    /**
     * w3 holds 2131558798, thirty-two above v3 at 2131558766.
     */
    public static int w3 = 2131558798;
    public static int x3 = 2131558800;
    public static int y3 = 2131558801;
    public static int z3 = 2131558802;
    public static int A3 = 2131558803;
    public static int B3 = 2131558804;
    public static int C3 = 2131558805;
    public static int D3 = 2131558807;
    public static int E3 = 2131558808;
    public static int F3 = 2131558810;
    public static int G3 = 2131558813;
    public static int H3 = 2131558814;
    public static int I3 = 2131558815;
    public static int J3 = 2131558820;
    public static int K3 = 2131558821;
    public static int L3 = 2131558822;
    public static int M3 = 2131558823;
    public static int N3 = 2131558824;
    public static int O3 = 2131558825;
    public static int P3 = 2131558826;
    public static int Q3 = 2131558827;
    public static int R3 = 2131558828;
    public static int S3 = 2131558829;
    public static int T3 = 2131558830;
    public static int U3 = 2131558832;
    public static int V3 = 2131558833;
    public static int W3 = 2131558835;
    public static int X3 = 2131558836;
    public static int Y3 = 2131558838;
    public static int Z3 = 2131558839;
    public static int a4 = 2131558840;
    public static int b4 = 2131558841;
    public static int c4 = 2131558843;
    public static int d4 = 2131558844;
    /**
     * The widest step in the list is here: e4 is 2131558895, fifty-one above d4 at 2131558844.
     */
    public static int e4 = 2131558895;
    public static int f4 = 2131558896;
    public static int g4 = 2131558897;
    public static int h4 = 2131558898;
    public static int i4 = 2131558899;
    public static int j4 = 2131558915;
    public static int k4 = 2131558916;
    public static int l4 = 2131558918;
    public static int m4 = 2131558920;
    public static int n4 = 2131558921;
    public static int o4 = 2131558924;
    public static int p4 = 2131558925;
    public static int q4 = 2131558930;
    public static int r4 = 2131558931;
    public static int s4 = 2131558932;
    public static int t4 = 2131558933;
    public static int u4 = 2131558934;
    public static int v4 = 2131558936;
    public static int w4 = 2131558937;
    public static int x4 = 2131558938;
    public static int y4 = 2131558939;
    public static int z4 = 2131558940;
    public static int A4 = 2131558941;
    public static int B4 = 2131558942;
    public static int C4 = 2131558946;
    public static int D4 = 2131558955;
    public static int E4 = 2131558956;
    public static int F4 = 2131558957;
    public static int G4 = 2131558959;
    public static int H4 = 2131558960;
    public static int I4 = 2131558961;
    public static int J4 = 2131558963;
    public static int K4 = 2131558964;
    public static int L4 = 2131558965;
    public static int M4 = 2131558966;
    public static int N4 = 2131558967;
    public static int O4 = 2131558983;
    public static int P4 = 2131558984;
    public static int Q4 = 2131558987;
    public static int R4 = 2131558988;
    public static int S4 = 2131558989;
    /**
     * T4 closes the literal group with the largest value, 2131558990. A field added after it with
     * a smaller value would end the rising order kept so far.
     */
    public static int T4 = 2131558990;

    // Names the code reads, aliases of R.
    public static int LAYOUT_TRANSPORTATION_FRAGMENT = com.jalravo.R.layout.layout_transportation_fragment;
    /**
     * Each alias is assigned once, when LayoutIds is first initialized, from the R field it names.
     * After that it is an independent copy, so reassigning the alias leaves com.jalravo.R
     * untouched. These references also mean the class compiles only while every named layout still
     * exists in R.
     */
    public static int actionBarCustomView = com.jalravo.R.layout.action_bar_custom_view;
    public static int actionBarTitle = com.jalravo.R.layout.action_bar_title;
    /**
     * Camel-case field names map to the snake-case R name, as activityLinkWeb reads
     * R.layout.activity_link_web, while snake-case fields reuse the R name as is. Searching for
     * where a layout is used therefore needs both spellings.
     */
    public static int activityLinkWeb = com.jalravo.R.layout.activity_link_web;
    public static int activity_aksi_schedule = com.jalravo.R.layout.activity_aksi_schedule;
    public static int activity_start_print = com.jalravo.R.layout.activity_start_print;
    public static int dialogBill = com.jalravo.R.layout.dialog_bill;
    public static int dialogConfirm = com.jalravo.R.layout.dialog_confirm;
    public static int dialogFolderOpen = com.jalravo.R.layout.dialog_folder_open;
    public static int dialogLayout = com.jalravo.R.layout.dialog_layout;
    public static int dialogNotice = com.jalravo.R.layout.dialog_notice;
    /**
     * dialog_confirm_finish reads R.layout.dialog_confirm_finish, while dialogConfirm reads
     * R.layout.dialog_confirm. The two follow different R fields despite the shared words.
     */
    public static int dialog_confirm_finish = com.jalravo.R.layout.dialog_confirm_finish;
    public static int dialog_finish = com.jalravo.R.layout.dialog_finish;
    public static int dialog_image_message = com.jalravo.R.layout.dialog_image_message;
    public static int dialog_info = com.jalravo.R.layout.dialog_info;
    public static int dialog_interval = com.jalravo.R.layout.dialog_interval;
    public static int dialog_message = com.jalravo.R.layout.dialog_message;
    public static int dialog_pilih_hari = com.jalravo.R.layout.dialog_pilih_hari;
    public static int dialog_pilih_tanggal = com.jalravo.R.layout.dialog_pilih_tanggal;
    public static int dialog_receipt = com.jalravo.R.layout.dialog_receipt;
    public static int dialog_transfer = com.jalravo.R.layout.dialog_transfer;
    public static int dialog_two_button = com.jalravo.R.layout.dialog_two_button;
    public static int dialog_voucher = com.jalravo.R.layout.dialog_voucher;
    public static int favoriteOptionsSheet = com.jalravo.R.layout.favorite_options_sheet;
    public static int fragmentProdukTab = com.jalravo.R.layout.fragment_produk_tab;
    public static int fragment_bpjs_tenagakerja = com.jalravo.R.layout.fragment_bpjs_tenagakerja;
    public static int fragment_non_tagihan_pln = com.jalravo.R.layout.fragment_non_tagihan_pln;
    /**
     * historyItem and history_item both read R.layout.history_item, so they start with the same id
     * and stay equal unless code reassigns one of them; either name gives that id.
     */
    public static int historyItem = com.jalravo.R.layout.history_item;
    public static int history_item = com.jalravo.R.layout.history_item;
    public static int imageMenuItem = com.jalravo.R.layout.image_menu_item;
    /**
     * infoDialog reads R.layout.info_dialog, a separate R field from R.layout.dialog_info, which
     * dialog_info copies. The two names are not interchangeable.
     */
    public static int infoDialog = com.jalravo.R.layout.info_dialog;
    public static int item_device = com.jalravo.R.layout.item_device;
    public static int item_passenger_detail = com.jalravo.R.layout.item_passenger_detail;
    public static int item_passenger_name = com.jalravo.R.layout.item_passenger_name;
    public static int item_product = com.jalravo.R.layout.item_product;
    public static int item_reward_detail = com.jalravo.R.layout.item_reward_detail;
    public static int item_reward_simple = com.jalravo.R.layout.item_reward_simple;
    public static int menuBottomSheet = com.jalravo.R.layout.menu_bottom_sheet;
    public static int menuGridItem = com.jalravo.R.layout.menu_grid_item;
    public static int menuItem = com.jalravo.R.layout.menu_item;
    /**
     * menuItem and menuItemLayout copy two different R fields, menu_item and menu_item_layout, so
     * the field must be chosen by the R name it copies.
     */
    public static int menuItemLayout = com.jalravo.R.layout.menu_item_layout;
    public static int paketItemLayout = com.jalravo.R.layout.paket_item_layout;
    /**
     * paketItemLayout, paket_data_item and paket_data_menu each copy a different R field even
     * though their names share a prefix.
     */
    public static int paket_data_item = com.jalravo.R.layout.paket_data_item;
    public static int paket_data_menu = com.jalravo.R.layout.paket_data_menu;
    public static int pending_payment_item = com.jalravo.R.layout.pending_payment_item;
    public static int phone_number_sheet = com.jalravo.R.layout.phone_number_sheet;
    public static int plnBillFragment = com.jalravo.R.layout.pln_bill_fragment;
    public static int product_purchase_sheet = com.jalravo.R.layout.product_purchase_sheet;
    public static int sheet_transaction_pin = com.jalravo.R.layout.sheet_transaction_pin;
    public static int sliderItemData = com.jalravo.R.layout.slider_item_data;
    /**
     * sliderItemData and sliderItemHome copy two separate R fields, so swapping them swaps which
     * layout id a caller receives.
     */
    public static int sliderItemHome = com.jalravo.R.layout.slider_item_home;
    public static int tabMenuItem = com.jalravo.R.layout.tab_menu_item;
    public static int tabsFragmentLayout = com.jalravo.R.layout.tabs_fragment_layout;
    /**
     * voucherDialog reads R.layout.voucher_dialog, not R.layout.dialog_voucher, which
     * dialog_voucher copies. Like every alias here, it is set once at class initialization.
     */
    public static int voucherDialog = com.jalravo.R.layout.voucher_dialog;
}
