/*
 * Declares only public static final values: single ints and int arrays that other code reads by
 * name, with no methods and no state beyond them. The single ints are small non-negative numbers
 * named by a letter plus an optional suffix such as 0, 1, 2, 3, _ or a b variant, and within a
 * suffix they tend to count up by letter before restarting. The arrays hold larger numbers, each
 * strictly ascending, and several values recur across arrays.
 */
package resources;

/**
 * Marked final so it cannot be subclassed; all members are static, so every reader sees one shared
 * set of values.
 */
public final class StyleResources {
    /**
     * Each single int is a compile-time constant, so javac copies its value into every class that
     * reads it; after changing one, recompile those classes or they keep the old number.
     */
    public static final int attrA = 2;
    /**
     * For suffix 0, A0 and B0 are 0 and 1, C0 jumps to 84, and D0 through N0 run 114 to 124 one
     * apart.
     */
    public static final int attrA0 = 0;
    /**
     * Suffix 1 counts from 1 at A1 to 22 at V1 in steps of one; past V1 the pattern stops (W1 4,
     * X1 1, Y1 5, Z1 7), so a value cannot be inferred from its letter.
     */
    public static final int attrA1 = 1;
    public static final int attrA2 = 8;
    /**
     * Suffix 3 runs 12 to 29 from A3 to R3, and each 3b from A3b to N3b is its 3 value minus 10:
     * A3 12 gives A3b 2, N3 25 gives N3b 15.
     */
    public static final int attrA3 = 12;
    /**
     * Same value as attrA; duplicate values are legal, but a switch could not use both as case
     * labels because Java rejects duplicate case constants.
     */
    public static final int attrA3b = 2;
    public static final int attrA4 = 0;
    public static final int attrB = 3;
    public static final int attrB0 = 1;
    /**
     * Suffix 0b counts 0 to 6 from B0b to H0b, restarts at 1 for J0b through N0b, then P0b is 7
     * and S0b through V0b are 10 to 13.
     */
    public static final int attrB0b = 0;
    public static final int attrB1 = 2;
    public static final int attrB2 = 0;
    public static final int attrB3 = 13;
    public static final int attrB3b = 3;
    public static final int attrB4 = 1;
    /**
     * Suffix _ rises at each letter from B_ at 0 to S_ at 28 but skips numbers (E_ 3, F_ 7, G_ 9),
     * while U_, W_ and Z_ are back at 0.
     */
    public static final int attrB_ = 0;
    public static final int attrC = 4;
    public static final int attrC0 = 84;
    public static final int attrC0b = 1;
    public static final int attrC1 = 3;
    /**
     * Suffix 1b counts 0 to 8 from C1b to K1b; later entries restart (M1b 0, N1b 3, P1b 0), so
     * several 1b names share a value.
     */
    public static final int attrC1b = 0;
    /**
     * Suffix 2 counts 0 to 4 from B2 to F2, gives 0 and 1 at G2 and H2, then 0 to 14 from J2 to
     * X2, while A2 is 8.
     */
    public static final int attrC2 = 1;
    /**
     * C2b is 0 while C2 is 1, so a 2b value need not equal its 2 partner; D2b and every 2b from
     * J2b to W2b do equal it.
     */
    public static final int attrC2b = 0;
    public static final int attrC3 = 14;
    public static final int attrC3b = 4;
    public static final int attrC4 = 2;
    public static final int attrC_ = 1;
    /**
     * Unsuffixed letters count in short runs that restart: A to D hold 2 to 5, G to N hold 0 to 7,
     * S to U hold 1 to 3 and W to Z hold 0 to 3.
     */
    public static final int attrD = 5;
    public static final int attrD0 = 114;
    public static final int attrD0b = 2;
    public static final int attrD1 = 4;
    public static final int attrD1b = 1;
    public static final int attrD2 = 2;
    public static final int attrD2b = 2;
    public static final int attrD3 = 15;
    public static final int attrD3b = 5;
    public static final int attrD_ = 2;
    public static final int attrE0 = 115;
    public static final int attrE0b = 3;
    public static final int attrE1 = 5;
    public static final int attrE1b = 2;
    public static final int attrE2 = 3;
    public static final int attrE3 = 16;
    public static final int attrE3b = 6;
    public static final int attrE_ = 3;
    public static final int attrF0 = 116;
    public static final int attrF0b = 4;
    public static final int attrF1 = 6;
    public static final int attrF1b = 3;
    public static final int attrF2 = 4;
    public static final int attrF3 = 17;
    public static final int attrF3b = 7;
    public static final int attrF_ = 7;
    public static final int attrG = 0;
    public static final int attrG0 = 117;
    public static final int attrG0b = 5;
    public static final int attrG1 = 7;
    public static final int attrG1b = 4;
    public static final int attrG2 = 0;
    public static final int attrG3 = 18;
    public static final int attrG3b = 8;
    public static final int attrG_ = 9;
    public static final int attrH = 1;
    public static final int attrH0 = 118;
    public static final int attrH0b = 6;
    public static final int attrH1 = 8;
    public static final int attrH1b = 5;
    public static final int attrH2 = 1;
    public static final int attrH3 = 19;
    public static final int attrH3b = 9;
    public static final int attrH_ = 10;
    public static final int attrI = 2;
    public static final int attrI0 = 119;
    public static final int attrI1 = 9;
    public static final int attrI1b = 6;
    public static final int attrI3 = 20;
    public static final int attrI3b = 10;
    public static final int attrI_ = 12;
    public static final int attrJ = 3;
    public static final int attrJ0 = 120;
    public static final int attrJ0b = 1;
    public static final int attrJ1 = 10;
    public static final int attrJ1b = 7;
    public static final int attrJ2 = 0;
    public static final int attrJ2b = 0;
    public static final int attrJ3 = 21;
    public static final int attrJ3b = 11;
    public static final int attrJ_ = 13;
    public static final int attrK = 4;
    public static final int attrK0 = 121;
    public static final int attrK0b = 2;
    public static final int attrK1 = 11;
    public static final int attrK1b = 8;
    public static final int attrK2 = 1;
    public static final int attrK2b = 1;
    public static final int attrK3 = 22;
    public static final int attrK3b = 12;
    public static final int attrK_ = 14;
    public static final int attrL = 5;
    public static final int attrL0 = 122;
    public static final int attrL0b = 3;
    public static final int attrL1 = 12;
    public static final int attrL2 = 2;
    public static final int attrL2b = 2;
    public static final int attrL3 = 23;
    public static final int attrL3b = 13;
    public static final int attrL_ = 15;
    public static final int attrM = 6;
    public static final int attrM0 = 123;
    public static final int attrM0b = 4;
    public static final int attrM1 = 13;
    public static final int attrM1b = 0;
    public static final int attrM2 = 3;
    public static final int attrM2b = 3;
    public static final int attrM3 = 24;
    public static final int attrM3b = 14;
    public static final int attrM_ = 17;
    public static final int attrN = 7;
    public static final int attrN0 = 124;
    public static final int attrN0b = 5;
    public static final int attrN1 = 14;
    public static final int attrN1b = 3;
    public static final int attrN2 = 4;
    public static final int attrN2b = 4;
    public static final int attrN3 = 25;
    public static final int attrN3b = 15;
    public static final int attrN_ = 20;
    /**
     * O0 starts a lower stretch for suffix 0: O0 6, P0 0, Q0 8, R0 9, S0 to V0 0 to 3, then W0 14,
     * X0 17 and Y0 18.
     */
    public static final int attrO0 = 6;
    public static final int attrO1 = 15;
    public static final int attrO2 = 5;
    public static final int attrO2b = 5;
    public static final int attrO3 = 26;
    public static final int attrO_ = 22;
    public static final int attrP0 = 0;
    public static final int attrP0b = 7;
    public static final int attrP1 = 16;
    public static final int attrP1b = 0;
    public static final int attrP2 = 6;
    public static final int attrP2b = 6;
    public static final int attrP3 = 27;
    /**
     * P3b is 0 though P3 is 27, so the 3-minus-10 rule stops before here; Q3b and R3b are 2 and 3.
     */
    public static final int attrP3b = 0;
    public static final int attrP_ = 25;
    public static final int attrQ0 = 8;
    public static final int attrQ1 = 17;
    public static final int attrQ1b = 1;
    public static final int attrQ2 = 7;
    public static final int attrQ2b = 7;
    public static final int attrQ3 = 28;
    public static final int attrQ3b = 2;
    public static final int attrQ_ = 26;
    public static final int attrR0 = 9;
    public static final int attrR1 = 18;
    public static final int attrR2 = 8;
    public static final int attrR2b = 8;
    public static final int attrR3 = 29;
    public static final int attrR3b = 3;
    public static final int attrR_ = 27;
    public static final int attrS = 1;
    public static final int attrS0 = 0;
    public static final int attrS0b = 10;
    public static final int attrS1 = 19;
    public static final int attrS1b = 0;
    public static final int attrS2 = 9;
    public static final int attrS2b = 9;
    /**
     * S3 is 4, ending the 12-to-29 run; from here suffix 3 values (T3 0, U3 4, V3 7, W3 0, X3 1,
     * Y3 2, Z3 11) repeat smaller numbers.
     */
    public static final int attrS3 = 4;
    public static final int attrS_ = 28;
    public static final int attrT = 2;
    public static final int attrT0 = 1;
    public static final int attrT0b = 11;
    public static final int attrT1 = 20;
    public static final int attrT1b = 1;
    public static final int attrT2 = 10;
    public static final int attrT2b = 10;
    public static final int attrT3 = 0;
    public static final int attrT3b = 5;
    public static final int attrU = 3;
    public static final int attrU0 = 2;
    public static final int attrU0b = 12;
    public static final int attrU1 = 21;
    public static final int attrU1b = 2;
    public static final int attrU2 = 11;
    public static final int attrU2b = 11;
    public static final int attrU3 = 4;
    public static final int attrU3b = 6;
    public static final int attrU_ = 0;
    public static final int attrV0 = 3;
    public static final int attrV0b = 13;
    public static final int attrV1 = 22;
    public static final int attrV1b = 3;
    public static final int attrV2 = 12;
    public static final int attrV2b = 12;
    public static final int attrV3 = 7;
    public static final int attrW = 0;
    public static final int attrW0 = 14;
    public static final int attrW1 = 4;
    public static final int attrW2 = 13;
    public static final int attrW2b = 13;
    public static final int attrW3 = 0;
    public static final int attrW3b = 8;
    public static final int attrW_ = 0;
    public static final int attrX = 1;
    public static final int attrX0 = 17;
    public static final int attrX1 = 1;
    public static final int attrX1b = 5;
    public static final int attrX2 = 14;
    public static final int attrX3 = 1;
    public static final int attrX3b = 9;
    public static final int attrY = 2;
    public static final int attrY0 = 18;
    public static final int attrY1 = 5;
    public static final int attrY2 = 0;
    /**
     * Y2b and Z2b, 15 and 16, differ from Y2 0 and Z2 1, unlike the matching J2b to W2b run.
     */
    public static final int attrY2b = 15;
    public static final int attrY3 = 2;
    public static final int attrY3b = 10;
    public static final int attrZ = 3;
    public static final int attrZ1 = 7;
    public static final int attrZ1b = 0;
    public static final int attrZ2 = 1;
    public static final int attrZ2b = 16;
    public static final int attrZ3 = 11;
    public static final int attrZ_ = 0;
    /**
     * From here each array holds larger numbers in strictly ascending order with no repeats inside
     * one array; put a new entry at its sorted position to keep that true.
     */
    public static final int badgeAttrIds[] = {2130969168, 2130969171};
    /**
     * The forms int name[] and int[] name declare the same array type, so both spellings in this
     * file mean the same thing.
     */
    public static final int bottomNavAttrIds[] = {2130969231};
    /**
     * final fixes only the reference: any class can still overwrite an element, and every other
     * reader sees that change. Five of its six values also appear in mainAttrIds; only 2130968731
     * does not.
     */
    public static final int[] buttonAttrIds = {2130968632, 2130968633, 2130968731, 2130968869, 2130969245, 2130969328};
    /**
     * Its first value, 16842804, also opens extraAttrIdsI0; shared values are separate copies, so
     * editing one array leaves the other unchanged.
     */
    public static final int cardAttrIds[] = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static final int chipAttrIds[] = {2130968619};
    public static final int[] checkboxAttrIds = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969183, 2130969240};
    public static final int[] clipAttrIds = {16842960, 16842994, 16842995};
    public static final int[] constraintAttrIds = {16843044, 16843045, 16843074, 2130969217, 2130969228, 2130969247, 2130969248, 2130969250, 2130969310, 2130969311, 2130969312, 2130969335, 2130969336, 2130969337};
    public static final int[] containerAttrIds = {16842927, 16843072, 2130968667, 2130968732, 2130968733, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130969015, 2130969016, 2130969038, 2130969072, 2130969129, 2130969130, 2130969181, 2130969242, 2130969243, 2130969244, 2130969318, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327};
    /**
     * Its last four values, 2130968854, 2130968863, 2130969278 and 2130969305, also appear in
     * extraAttrIdsI0.
     */
    public static final int[] coordinatorAttrIds = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968854, 2130968863, 2130969278, 2130969305};
    /**
     * Its last value, 2130969181, also appears in containerAttrIds and mainAttrIds.
     */
    public static final int[] dividerAttrIds = {16842930, 16843126, 16843131, 16843362, 2130969181};
    /**
     * Zero-length: loops over it run no iterations, any index throws
     * ArrayIndexOutOfBoundsException, and with no elements it cannot be changed.
     */
    public static final int[] emptyAttrIds = new int[0];
    public static final int[] extraAttrIdsI0 = {16842804, 2130968627, 2130968628, 2130968629, 2130968630, 2130968631, 2130968787, 2130968788, 2130968789, 2130968790, 2130968792, 2130968793, 2130968794, 2130968795, 2130968849, 2130968854, 2130968863, 2130968916, 2130968994, 2130969278, 2130969305};
    public static final int extraAttrIdsO1[] = {16843436, 16843437};
    public static final int[] extraAttrIdsR = {16843033, 2130969229, 2130969316, 2130969317};
    public static final int extraAttrIdsR1[] = {16842931, 16842996, 16842997, 16843137};
    public static final int extraAttrIdsR2[] = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int fabAttrIds[] = {16843173, 16844052};
    /**
     * Its single value, 16843161, is also the first entry of gradientAttrIds and the last of
     * imageAttrIds.
     */
    public static final int[] frameAttrIds = {16843161};
    public static final int[] gradientAttrIds = {16843161, 16843849, 16843850, 16843851};
    public static final int imageAttrIds[] = {16842960, 16843161};
    public static final int[] mainAttrIds = {2130968632, 2130968633, 2130968634, 2130968754, 2130968755, 2130968756, 2130968757, 2130968758, 2130968759, 2130968774, 2130968779, 2130968780, 2130968802, 2130968869, 2130968874, 2130968879, 2130968880, 2130968882, 2130968894, 2130968906, 2130969015, 2130969131, 2130969181, 2130969185, 2130969186, 2130969242, 2130969245, 2130969318, 2130969328};
    /**
     * Holds the same six values in the same order as viewAttrIds, yet is a separate array: ==
     * between them is false, Arrays.equals is true, and a write to one is not seen in the other.
     */
    public static final int[] linearAttrIds = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] listAttrIds = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968780, 2130968785, 2130969071, 2130969215};
    public static final int menuAttrIds[] = {2130968623, 2130968624, 2130968637, 2130968736, 2130968791, 2130968866, 2130969225, 2130969309};
    public static final int navigationAttrIds[] = {16842970, 16843039, 16843296, 16843364, 2130968724, 2130968749, 2130968775, 2130968867, 2130968890, 2130968921, 2130969188, 2130969189, 2130969202, 2130969203, 2130969241, 2130969246, 2130969350};
    public static final int passwordAttrIds[] = {16842752, 16842970, 2130969169, 2130969170, 2130969308};
    public static final int[] radioAttrIds = {16843126, 16843465, 2130969167};
    /**
     * The longest array here; like the rest it is strictly ascending, so a new value belongs at
     * its sorted position.
     */
    public static final int[] recyclerAttrIds = {16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968609, 2130968613, 2130968614, 2130968615, 2130968616, 2130968625, 2130968647, 2130968661, 2130968662, 2130968663, 2130968664, 2130968665, 2130968671, 2130968672, 2130968690, 2130968695, 2130968737, 2130968738, 2130968739, 2130968740, 2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968748, 2130968766, 2130968776, 2130968777, 2130968778, 2130968784, 2130968786, 2130968797, 2130968798, 2130968799, 2130968800, 2130968801, 2130968879, 2130968893, 2130968996, 2130968997, 2130968998, 2130968999, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969172, 2130969173, 2130969174, 2130969180, 2130969182, 2130969191, 2130969192, 2130969193, 2130969194, 2130969204, 2130969205, 2130969208, 2130969209, 2130969226, 2130969227, 2130969249, 2130969289, 2130969290, 2130969291, 2130969292, 2130969294, 2130969295, 2130969296, 2130969297, 2130969301, 2130969302, 2130969330, 2130969331, 2130969332, 2130969333, 2130969349, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361};
    public static final int[] scrollAttrIds = {16842964, 2130968635, 2130968636};
    public static final int[] searchAttrIds = {2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861};
    public static final int seekBarAttrIds[] = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968853, 2130968862, 2130968863, 2130968864, 2130969338};
    public static final int snackbarAttrIds[] = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    /**
     * 16843173 here is also the first value of fabAttrIds.
     */
    public static final int[] spinnerAttrIds = {16843173, 16843551, 16844359, 2130968620, 2130968914};
    /**
     * Five of its values (16842766, 16842960, 16843156, 16843230, 16843231) also appear in
     * extraAttrIdsR2.
     */
    public static final int[] styledAttrIds = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968608, 2130968621, 2130968753, 2130968888, 2130968889, 2130969165, 2130969211, 2130969334};
    public static final int switchAttrIds[] = {2130968809, 2130968897};
    public static final int[] tabAttrIds = {16843015, 2130968666, 2130968673, 2130968674};
    public static final int textAttrIds[] = {16842994, 2130968668, 2130968669, 2130969000, 2130969001, 2130969125, 2130969218, 2130969219};
    /**
     * This one value, 16842931, is also the first entry of extraAttrIdsR1.
     */
    public static final int themeAttrIds[] = {16842931};
    public static final int themeAttrIdsAlt[] = {16843071};
    /**
     * 16843074 is also the third entry of constraintAttrIds.
     */
    public static final int toolbarAttrIds[] = {16843074, 2130969313, 2130969314, 2130969315};
    /**
     * Equal in content to linearAttrIds; an edit to one must be repeated in the other to keep them
     * equal.
     */
    public static final int viewAttrIds[] = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
}
