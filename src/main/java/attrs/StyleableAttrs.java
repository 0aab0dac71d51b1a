/*
 * Holds fixed tables of attribute ids as int arrays, built once in the static initializer, plus
 * int constants that give the slot of a given id in ATTRS_DEFAULT or ATTRS_FULL. A caller reads an
 * id by indexing an array with the matching constant, so each constant must equal the slot the
 * static block fills with the id in its name. The two large arrays share most ids but at different
 * slots. ATTRS_PAIR and ATTR_FIRST have no index constants.
 */
package attrs;

// Each index constant gives the position of the named attribute id within its array.
public final class StyleableAttrs {
  /**
   * Sixty ids in ascending numeric order, from 16842948 at slot 0 to 2130968988 at slot 59. It is
   * a blank final, assigned exactly once in the static block below.
   */
  public static final int[] ATTRS_DEFAULT;
  /**
   * The suffix is the id stored at that slot, and the value is the slot, so
   * ATTRS_DEFAULT[ATTRS_DEFAULT_16842948] reads 16842948.
   */
  public static final int ATTRS_DEFAULT_16842948 = 0;

  public static final int ATTRS_DEFAULT_16843039 = 1;

  public static final int ATTRS_DEFAULT_16843040 = 2;

  public static final int ATTRS_DEFAULT_16843071 = 3;

  public static final int ATTRS_DEFAULT_16843072 = 4;

  public static final int ATTRS_DEFAULT_2130968638 = 5;

  public static final int ATTRS_DEFAULT_2130968639 = 6;

  /**
   * Slot 7 holds 2130968689 and has no constant of its own; this constant is for slot 8.
   */
  public static final int ATTRS_DEFAULT_2130968750 = 8;

  public static final int ATTRS_DEFAULT_2130968751 = 9;

  /**
   * Slots 10 through 50 hold consecutive ids, 2130968929 to 2130968969, so in this stretch the
   * slot is the id in the name minus 2130968919; for example, 2130968931 minus 2130968919 gives
   * 12.
   */
  public static final int ATTRS_DEFAULT_2130968929 = 10;

  public static final int ATTRS_DEFAULT_2130968930 = 11;

  public static final int ATTRS_DEFAULT_2130968931 = 12;

  public static final int ATTRS_DEFAULT_2130968932 = 13;

  public static final int ATTRS_DEFAULT_2130968933 = 14;

  public static final int ATTRS_DEFAULT_2130968934 = 15;

  public static final int ATTRS_DEFAULT_2130968935 = 16;

  public static final int ATTRS_DEFAULT_2130968936 = 17;

  public static final int ATTRS_DEFAULT_2130968937 = 18;

  public static final int ATTRS_DEFAULT_2130968938 = 19;

  public static final int ATTRS_DEFAULT_2130968939 = 20;

  public static final int ATTRS_DEFAULT_2130968940 = 21;

  public static final int ATTRS_DEFAULT_2130968941 = 22;

  public static final int ATTRS_DEFAULT_2130968942 = 23;

  public static final int ATTRS_DEFAULT_2130968943 = 24;

  public static final int ATTRS_DEFAULT_2130968944 = 25;

  public static final int ATTRS_DEFAULT_2130968945 = 26;

  public static final int ATTRS_DEFAULT_2130968946 = 27;

  public static final int ATTRS_DEFAULT_2130968947 = 28;

  public static final int ATTRS_DEFAULT_2130968948 = 29;

  public static final int ATTRS_DEFAULT_2130968949 = 30;

  public static final int ATTRS_DEFAULT_2130968950 = 31;

  public static final int ATTRS_DEFAULT_2130968951 = 32;

  public static final int ATTRS_DEFAULT_2130968952 = 33;

  public static final int ATTRS_DEFAULT_2130968953 = 34;

  public static final int ATTRS_DEFAULT_2130968954 = 35;

  public static final int ATTRS_DEFAULT_2130968955 = 36;

  public static final int ATTRS_DEFAULT_2130968956 = 37;

  public static final int ATTRS_DEFAULT_2130968957 = 38;

  public static final int ATTRS_DEFAULT_2130968958 = 39;

  public static final int ATTRS_DEFAULT_2130968959 = 40;

  public static final int ATTRS_DEFAULT_2130968960 = 41;

  public static final int ATTRS_DEFAULT_2130968961 = 42;

  public static final int ATTRS_DEFAULT_2130968962 = 43;

  public static final int ATTRS_DEFAULT_2130968963 = 44;

  public static final int ATTRS_DEFAULT_2130968964 = 45;

  public static final int ATTRS_DEFAULT_2130968965 = 46;

  public static final int ATTRS_DEFAULT_2130968966 = 47;

  public static final int ATTRS_DEFAULT_2130968967 = 48;

  public static final int ATTRS_DEFAULT_2130968968 = 49;

  public static final int ATTRS_DEFAULT_2130968969 = 50;

  /**
   * The consecutive run ends at slot 50. 2130968970 is absent, so 2130968971 and 2130968972 take
   * slots 51 and 52, and 2130968973 to 2130968975 are absent before slot 53.
   */
  public static final int ATTRS_DEFAULT_2130968971 = 51;

  public static final int ATTRS_DEFAULT_2130968972 = 52;

  public static final int ATTRS_DEFAULT_2130968976 = 53;

  public static final int ATTRS_DEFAULT_2130968977 = 54;

  public static final int ATTRS_DEFAULT_2130968978 = 55;

  public static final int ATTRS_DEFAULT_2130968979 = 56;

  public static final int ATTRS_DEFAULT_2130968980 = 57;

  public static final int ATTRS_DEFAULT_2130968981 = 58;

  /**
   * Slot 59 is the last of the 60 slots. An id inserted in sorted position ahead of it would shift
   * this constant and every constant after the insertion point by one.
   */
  public static final int ATTRS_DEFAULT_2130968988 = 59;

  /**
   * Two ids with no index constants. Neither id appears in ATTRS_DEFAULT or ATTRS_FULL.
   */
  public static final int[] ATTRS_PAIR;
  /**
   * Eighty ids, also in ascending order. It holds 58 of the 60 ATTRS_DEFAULT ids, lacking
   * 2130968750 and 2130968988, plus 22 ids of its own. Only 16842948 has the same slot, 0, in both
   * arrays.
   */
  public static final int[] ATTRS_FULL;
  /**
   * ATTRS_FULL_ constants belong to ATTRS_FULL only. ATTRS_FULL_2130968931 is 33 while
   * ATTRS_DEFAULT_2130968931 is 12, and reading ATTRS_DEFAULT[33] yields 2130968952 instead.
   */
  public static final int ATTRS_FULL_16842948 = 0;

  public static final int ATTRS_FULL_16842960 = 1;

  public static final int ATTRS_FULL_16842972 = 2;

  public static final int ATTRS_FULL_16842996 = 3;

  public static final int ATTRS_FULL_16842997 = 4;

  public static final int ATTRS_FULL_16842999 = 5;

  public static final int ATTRS_FULL_16843000 = 6;

  public static final int ATTRS_FULL_16843001 = 7;

  public static final int ATTRS_FULL_16843002 = 8;

  /**
   * Constants skip from 8 to 13. Slots 9 to 12 hold 16843039, 16843040, 16843071 and 16843072,
   * which ATTRS_DEFAULT keeps at slots 1 to 4, and none of them has an ATTRS_FULL_ constant.
   */
  public static final int ATTRS_FULL_16843551 = 13;

  public static final int ATTRS_FULL_16843552 = 14;

  public static final int ATTRS_FULL_16843553 = 15;

  public static final int ATTRS_FULL_16843554 = 16;

  public static final int ATTRS_FULL_16843555 = 17;

  public static final int ATTRS_FULL_16843556 = 18;

  public static final int ATTRS_FULL_16843557 = 19;

  public static final int ATTRS_FULL_16843558 = 20;

  public static final int ATTRS_FULL_16843559 = 21;

  public static final int ATTRS_FULL_16843560 = 22;

  public static final int ATTRS_FULL_16843701 = 23;

  public static final int ATTRS_FULL_16843702 = 24;

  public static final int ATTRS_FULL_16843770 = 25;

  public static final int ATTRS_FULL_16843840 = 26;

  public static final int ATTRS_FULL_2130968638 = 27;

  public static final int ATTRS_FULL_2130968639 = 28;

  public static final int ATTRS_FULL_2130968689 = 29;

  public static final int ATTRS_FULL_2130968751 = 30;

  /**
   * Constants skip from 30 to 33. Slots 31 and 32 hold 2130968929 and 2130968930, which
   * ATTRS_DEFAULT indexes as 10 and 11.
   */
  public static final int ATTRS_FULL_2130968931 = 33;

  public static final int ATTRS_FULL_2130968932 = 34;

  public static final int ATTRS_FULL_2130968933 = 35;

  public static final int ATTRS_FULL_2130968934 = 36;

  public static final int ATTRS_FULL_2130968935 = 37;

  public static final int ATTRS_FULL_2130968936 = 38;

  public static final int ATTRS_FULL_2130968937 = 39;

  public static final int ATTRS_FULL_2130968938 = 40;

  public static final int ATTRS_FULL_2130968939 = 41;

  public static final int ATTRS_FULL_2130968940 = 42;

  public static final int ATTRS_FULL_2130968941 = 43;

  public static final int ATTRS_FULL_2130968942 = 44;

  public static final int ATTRS_FULL_2130968943 = 45;

  public static final int ATTRS_FULL_2130968944 = 46;

  public static final int ATTRS_FULL_2130968945 = 47;

  public static final int ATTRS_FULL_2130968946 = 48;

  public static final int ATTRS_FULL_2130968947 = 49;

  public static final int ATTRS_FULL_2130968948 = 50;

  public static final int ATTRS_FULL_2130968949 = 51;

  public static final int ATTRS_FULL_2130968950 = 52;

  public static final int ATTRS_FULL_2130968951 = 53;

  public static final int ATTRS_FULL_2130968952 = 54;

  public static final int ATTRS_FULL_2130968953 = 55;

  public static final int ATTRS_FULL_2130968954 = 56;

  public static final int ATTRS_FULL_2130968955 = 57;

  public static final int ATTRS_FULL_2130968956 = 58;

  /**
   * From slot 31 to slot 71 the ids run consecutively, so the slot equals the id minus 2130968898;
   * here 2130968957 minus 2130968898 gives 59.
   */
  public static final int ATTRS_FULL_2130968957 = 59;

  public static final int ATTRS_FULL_2130968958 = 60;

  public static final int ATTRS_FULL_2130968959 = 61;

  public static final int ATTRS_FULL_2130968960 = 62;

  public static final int ATTRS_FULL_2130968961 = 63;

  public static final int ATTRS_FULL_2130968962 = 64;

  public static final int ATTRS_FULL_2130968963 = 65;

  public static final int ATTRS_FULL_2130968964 = 66;

  public static final int ATTRS_FULL_2130968965 = 67;

  public static final int ATTRS_FULL_2130968966 = 68;

  public static final int ATTRS_FULL_2130968967 = 69;

  public static final int ATTRS_FULL_2130968968 = 70;

  public static final int ATTRS_FULL_2130968969 = 71;

  public static final int ATTRS_FULL_2130968971 = 72;

  public static final int ATTRS_FULL_2130968972 = 73;

  public static final int ATTRS_FULL_2130968976 = 74;

  public static final int ATTRS_FULL_2130968977 = 75;

  public static final int ATTRS_FULL_2130968978 = 76;

  public static final int ATTRS_FULL_2130968979 = 77;

  public static final int ATTRS_FULL_2130968980 = 78;

  public static final int ATTRS_FULL_2130968981 = 79;

  /**
   * A one-element array holding 16842948, the id at slot 0 of both ATTRS_DEFAULT and ATTRS_FULL.
   * Its only valid index is 0.
   */
  public static final int[] ATTR_FIRST;
  /**
   * Runs once, when the class initializes, and assigns all four array fields. Java requires every
   * blank final static field to be assigned exactly once here, so no other code can reassign them.
   */
  static
  {
    // The field is assigned before the array is filled through the local alias. Both names refer
    // to the same array, so the values written below are what ATTRS_DEFAULT exposes.
    int[] defaultAttrs = new int[60];
    ATTRS_DEFAULT = defaultAttrs;
    defaultAttrs[0] = 16842948;
    defaultAttrs[1] = 16843039;
    defaultAttrs[2] = 16843040;
    defaultAttrs[3] = 16843071;
    defaultAttrs[4] = 16843072;
    defaultAttrs[5] = 2130968638;
    defaultAttrs[6] = 2130968639;
    defaultAttrs[7] = 2130968689;
    defaultAttrs[8] = 2130968750;
    defaultAttrs[9] = 2130968751;
    defaultAttrs[10] = 2130968929;
    defaultAttrs[11] = 2130968930;
    defaultAttrs[12] = 2130968931;
    defaultAttrs[13] = 2130968932;
    defaultAttrs[14] = 2130968933;
    defaultAttrs[15] = 2130968934;
    defaultAttrs[16] = 2130968935;
    defaultAttrs[17] = 2130968936;
    defaultAttrs[18] = 2130968937;
    defaultAttrs[19] = 2130968938;
    defaultAttrs[20] = 2130968939;
    defaultAttrs[21] = 2130968940;
    defaultAttrs[22] = 2130968941;
    defaultAttrs[23] = 2130968942;
    defaultAttrs[24] = 2130968943;
    defaultAttrs[25] = 2130968944;
    defaultAttrs[26] = 2130968945;
    defaultAttrs[27] = 2130968946;
    defaultAttrs[28] = 2130968947;
    defaultAttrs[29] = 2130968948;
    defaultAttrs[30] = 2130968949;
    defaultAttrs[31] = 2130968950;
    defaultAttrs[32] = 2130968951;
    defaultAttrs[33] = 2130968952;
    defaultAttrs[34] = 2130968953;
    defaultAttrs[35] = 2130968954;
    defaultAttrs[36] = 2130968955;
    defaultAttrs[37] = 2130968956;
    defaultAttrs[38] = 2130968957;
    defaultAttrs[39] = 2130968958;
    defaultAttrs[40] = 2130968959;
    defaultAttrs[41] = 2130968960;
    defaultAttrs[42] = 2130968961;
    defaultAttrs[43] = 2130968962;
    defaultAttrs[44] = 2130968963;
    defaultAttrs[45] = 2130968964;
    defaultAttrs[46] = 2130968965;
    defaultAttrs[47] = 2130968966;
    defaultAttrs[48] = 2130968967;
    defaultAttrs[49] = 2130968968;
    defaultAttrs[50] = 2130968969;
    defaultAttrs[51] = 2130968971;
    defaultAttrs[52] = 2130968972;
    defaultAttrs[53] = 2130968976;
    defaultAttrs[54] = 2130968977;
    defaultAttrs[55] = 2130968978;
    defaultAttrs[56] = 2130968979;
    defaultAttrs[57] = 2130968980;
    defaultAttrs[58] = 2130968981;
    defaultAttrs[59] = 2130968988;
    // An inline initializer takes its length from its element count. The sized arrays must be at
    // least as long as their highest written slot plus one, or a write throws during class
    // initialization and leaves the class unusable.
    ATTRS_PAIR = new int[] { 2130968752, 2130968804 };
    int[] fullAttrs = new int[80];
    ATTRS_FULL = fullAttrs;
    fullAttrs[0] = 16842948;
    fullAttrs[1] = 16842960;
    fullAttrs[2] = 16842972;
    fullAttrs[3] = 16842996;
    fullAttrs[4] = 16842997;
    fullAttrs[5] = 16842999;
    fullAttrs[6] = 16843000;
    fullAttrs[7] = 16843001;
    fullAttrs[8] = 16843002;
    fullAttrs[9] = 16843039;
    fullAttrs[10] = 16843040;
    fullAttrs[11] = 16843071;
    fullAttrs[12] = 16843072;
    fullAttrs[13] = 16843551;
    fullAttrs[14] = 16843552;
    fullAttrs[15] = 16843553;
    fullAttrs[16] = 16843554;
    fullAttrs[17] = 16843555;
    fullAttrs[18] = 16843556;
    fullAttrs[19] = 16843557;
    fullAttrs[20] = 16843558;
    fullAttrs[21] = 16843559;
    fullAttrs[22] = 16843560;
    fullAttrs[23] = 16843701;
    fullAttrs[24] = 16843702;
    fullAttrs[25] = 16843770;
    fullAttrs[26] = 16843840;
    fullAttrs[27] = 2130968638;
    fullAttrs[28] = 2130968639;
    fullAttrs[29] = 2130968689;
    fullAttrs[30] = 2130968751;
    fullAttrs[31] = 2130968929;
    fullAttrs[32] = 2130968930;
    fullAttrs[33] = 2130968931;
    fullAttrs[34] = 2130968932;
    fullAttrs[35] = 2130968933;
    fullAttrs[36] = 2130968934;
    fullAttrs[37] = 2130968935;
    fullAttrs[38] = 2130968936;
    fullAttrs[39] = 2130968937;
    fullAttrs[40] = 2130968938;
    fullAttrs[41] = 2130968939;
    fullAttrs[42] = 2130968940;
    fullAttrs[43] = 2130968941;
    fullAttrs[44] = 2130968942;
    fullAttrs[45] = 2130968943;
    fullAttrs[46] = 2130968944;
    fullAttrs[47] = 2130968945;
    fullAttrs[48] = 2130968946;
    fullAttrs[49] = 2130968947;
    fullAttrs[50] = 2130968948;
    fullAttrs[51] = 2130968949;
    fullAttrs[52] = 2130968950;
    fullAttrs[53] = 2130968951;
    fullAttrs[54] = 2130968952;
    fullAttrs[55] = 2130968953;
    fullAttrs[56] = 2130968954;
    fullAttrs[57] = 2130968955;
    fullAttrs[58] = 2130968956;
    fullAttrs[59] = 2130968957;
    fullAttrs[60] = 2130968958;
    fullAttrs[61] = 2130968959;
    fullAttrs[62] = 2130968960;
    fullAttrs[63] = 2130968961;
    fullAttrs[64] = 2130968962;
    fullAttrs[65] = 2130968963;
    fullAttrs[66] = 2130968964;
    fullAttrs[67] = 2130968965;
    fullAttrs[68] = 2130968966;
    fullAttrs[69] = 2130968967;
    fullAttrs[70] = 2130968968;
    fullAttrs[71] = 2130968969;
    fullAttrs[72] = 2130968971;
    fullAttrs[73] = 2130968972;
    fullAttrs[74] = 2130968976;
    fullAttrs[75] = 2130968977;
    fullAttrs[76] = 2130968978;
    fullAttrs[77] = 2130968979;
    fullAttrs[78] = 2130968980;
    fullAttrs[79] = 2130968981;
    ATTR_FIRST = new int[] { 16842948 };
  }
}
