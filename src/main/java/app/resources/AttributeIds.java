/*
 * Publishes fixed attribute data as public static fields, with no methods: int constants valued 0
 * to 74, followed by int arrays whose entries ascend within each array. Read together as
 * array[constant], a lookup is valid only while the constant is below that array's length, or Java
 * throws ArrayIndexOutOfBoundsException. The int constants are constant variables, copied into
 * each calling class when it is compiled, while each array exists once in this class and is shared
 * by every reader. The class is abstract and declares no constructor, so it cannot be created with
 * new and is used through its name.
 */
package app.resources;

// Attribute resource id arrays and the indices of attributes within them.
public abstract class AttributeIds
{
    /**
     * Each int constant here is static, final, primitive and set from a literal, so javac copies
     * its value into every class that names it; changing a value here does nothing for a caller
     * until that caller is recompiled. Reading one of these constants also does not trigger
     * initialization of this class, whereas reading an array field does, and that initialization
     * is when the arrays are built.
     */
    public static final int    A          = 10;
    public static final int    A0         = 15;
    public static final int    A2         = 1;
    public static final int    A4         = 1;
    /**
     * Values repeat freely across constants: A5, A7 and B3 are all 0, and A2, A4 and B5 are all 1.
     * Each value is a position in whatever array it is used with, so two equal constants reach the
     * same entry only when they are used with the same array.
     */
    public static final int    A5         = 0;
    public static final int    A6         = 22;
    public static final int    A7         = 0;
    public static final int    B          = 11;
    public static final int    B0         = 16;
    public static final int    B2         = 2;
    public static final int    B3         = 0;
    public static final int    B4         = 2;
    public static final int    B5         = 1;
    public static final int    B6         = 23;
    public static final int    B7         = 1;
    public static final int    C          = 12;
    public static final int    C0         = 17;
    public static final int    C2         = 3;
    public static final int    C3         = 1;
    public static final int    C4         = 3;
    public static final int    C5         = 2;
    public static final int    C6         = 24;
    public static final int    C7         = 2;
    public static final int    D          = 13;
    public static final int    D0         = 18;
    public static final int    D1         = 0;
    public static final int    D2         = 4;
    public static final int    D3         = 2;
    public static final int    D4         = 4;
    public static final int    D5         = 3;
    public static final int    D6         = 25;
    public static final int    E          = 14;
    public static final int    E0         = 19;
    public static final int    E1         = 1;
    public static final int    E2         = 5;
    public static final int    E3         = 3;
    public static final int    E5         = 4;
    public static final int    E6         = 26;
    public static final int    F          = 15;
    public static final int    F0         = 20;
    public static final int    F2         = 6;
    public static final int    F3         = 4;
    public static final int    F5         = 5;
    public static final int    F6         = 27;
    public static final int    G          = 16;
    public static final int    G0         = 21;
    public static final int    G1         = 0;
    public static final int    G3         = 5;
    public static final int    G5         = 6;
    public static final int    G6         = 28;
    public static final int    H          = 17;
    public static final int    H0         = 22;
    public static final int    H1         = 1;
    public static final int    H2         = 0;
    public static final int    H3         = 6;
    public static final int    H5         = 7;
    public static final int    H6         = 29;
    public static final int    I          = 18;
    public static final int    I0         = 24;
    public static final int    I1         = 2;
    public static final int    I2         = 1;
    public static final int    I3         = 7;
    public static final int    I5         = 8;
    public static final int    I6         = 30;
    public static final int    J          = 19;
    public static final int    J2         = 2;
    public static final int    J3         = 8;
    public static final int    J4         = 0;
    public static final int    J5         = 9;
    public static final int    J6         = 31;
    public static final int    K          = 20;
    /**
     * Within one suffix the values do not keep rising with the letter: A0 to I0 hold 15 to 24,
     * with 23 skipped, then K0 and M0 both drop to 0 and N0 to Z0 climb from 1 to 14. The
     * alphabetical order of the names says nothing about size, so each value has to be read where
     * it is declared.
     */
    public static final int    K0         = 0;
    public static final int    K2         = 3;
    public static final int    K3         = 9;
    public static final int    K5         = 10;
    public static final int    K6         = 32;
    public static final int    L          = 21;
    public static final int    L2         = 4;
    public static final int    L5         = 11;
    public static final int    L6         = 33;
    public static final int    M          = 22;
    public static final int    M0         = 0;
    public static final int    M2         = 5;
    public static final int    M5         = 12;
    public static final int    M6         = 34;
    public static final int    N          = 23;
    public static final int    N0         = 1;
    public static final int    N2         = 6;
    public static final int    N3         = 0;
    public static final int    N4         = 0;
    public static final int    N5         = 13;
    public static final int    N6         = 35;
    public static final int    O          = 24;
    public static final int    O0         = 3;
    public static final int    O1         = 0;
    public static final int    O2         = 7;
    public static final int    O3         = 1;
    public static final int    O5         = 14;
    public static final int    O6         = 36;
    public static final int    P          = 25;
    public static final int    P0         = 4;
    public static final int    P1         = 1;
    public static final int    P2         = 8;
    public static final int    P3         = 2;
    public static final int    P5         = 15;
    public static final int    P6         = 37;
    public static final int    Q          = 26;
    public static final int    Q0         = 5;
    public static final int    Q2         = 9;
    public static final int    Q3         = 3;
    public static final int    Q5         = 16;
    public static final int    Q6         = 38;
    public static final int    R          = 27;
    public static final int    R0         = 6;
    public static final int    R1         = 0;
    public static final int    R2         = 10;
    public static final int    R3         = 4;
    public static final int    R4         = 0;
    public static final int    R5         = 17;
    public static final int    R6         = 39;
    /**
     * The run of single uppercase names has no int S, because S is declared further down as an
     * int[]. A class can hold only one field per name, so an index constant can never share a name
     * with an array; the same holds for the lowercase a, k, l and p.
     */
    public static final int    S0         = 7;
    public static final int    S1         = 1;
    public static final int    S2         = 11;
    public static final int    S3         = 6;
    public static final int    S4         = 1;
    public static final int    S5         = 18;
    public static final int    S6         = 40;
    /**
     * The single uppercase names wrap around: A to R hold 10 to 27 in order, and T to Z start
     * again at 1 to 7, so T and A differ by 9 even though A sorts first.
     */
    public static final int    T          = 1;
    public static final int    T0         = 8;
    public static final int    T1         = 2;
    public static final int    T2         = 12;
    public static final int    T3         = 7;
    public static final int    T4         = 2;
    public static final int    T5         = 19;
    public static final int    T6         = 41;
    public static final int    U          = 2;
    public static final int    U0         = 9;
    public static final int    U1         = 3;
    public static final int    U2         = 13;
    public static final int    U3         = 8;
    public static final int    U4         = 3;
    public static final int    U5         = 20;
    /**
     * From U6, at 42, upward, every int constant is too large for every array except d6. The 6
     * group runs up to Z6 at 47, and the whole 7 group lies above it. L0, the next longest array,
     * has 42 entries and so ends at position 41.
     */
    public static final int    U6         = 42;
    public static final int    V          = 3;
    public static final int    V0         = 10;
    public static final int    V1         = 4;
    public static final int    V2         = 14;
    public static final int    V3         = 9;
    public static final int    V4         = 4;
    public static final int    V5         = 21;
    public static final int    V6         = 43;
    public static final int    W          = 4;
    public static final int    W0         = 11;
    public static final int    W1         = 5;
    public static final int    W2         = 15;
    public static final int    W3         = 10;
    public static final int    W4         = 5;
    public static final int    W5         = 22;
    public static final int    W6         = 44;
    public static final int    X          = 5;
    public static final int    X0         = 12;
    public static final int    X1         = 6;
    public static final int    X2         = 16;
    public static final int    X4         = 6;
    public static final int    X5         = 23;
    public static final int    X6         = 45;
    public static final int    Y          = 6;
    public static final int    Y0         = 13;
    public static final int    Y1         = 7;
    public static final int    Y2         = 17;
    public static final int    Y4         = 7;
    public static final int    Y5         = 24;
    public static final int    Y6         = 46;
    public static final int    Z          = 7;
    public static final int    Z0         = 14;
    public static final int    Z1         = 8;
    public static final int    Z2         = 18;
    public static final int    Z3         = 0;
    public static final int    Z4         = 8;
    public static final int    Z5         = 25;
    public static final int    Z6         = 47;
    /**
     * The lowercase names follow the uppercase ones and reuse the same small range, for example
     * c6, e6 and w5 are all 0 like many uppercase constants. A search by value therefore finds
     * many names, and only the name shows which constant is meant.
     */
    public static final int    a0         = 8;
    public static final int    a1         = 15;
    public static final int    a2         = 9;
    public static final int    a3         = 19;
    public static final int    a4         = 1;
    public static final int    a5         = 9;
    public static final int    a6         = 26;
    /**
     * The names ending in 7 climb one at a time from 48 at a7 to 62 at o7, then jump to 65 at p7
     * and go on to 74 at y7. No int constant in the class holds 63 or 64.
     */
    public static final int    a7         = 48;
    /**
     * The single lowercase int names wrap as well: b to j hold 0 to 8, m to o hold 0 to 2, and q
     * to z hold 0 to 9.
     */
    public static final int    b          = 0;
    public static final int    b0         = 9;
    public static final int    b1         = 16;
    public static final int    b2         = 10;
    public static final int    b3         = 21;
    public static final int    b4         = 2;
    public static final int    b7         = 49;
    public static final int    c          = 1;
    public static final int    c0         = 10;
    public static final int    c1         = 17;
    public static final int    c2         = 11;
    public static final int    c3         = 22;
    public static final int    c4         = 3;
    public static final int    c6         = 0;
    public static final int    c7         = 50;
    public static final int    d          = 2;
    public static final int    d0         = 11;
    public static final int    d1         = 18;
    public static final int    d2         = 12;
    public static final int    d3         = 23;
    public static final int    d5         = 2;
    public static final int    d7         = 51;
    public static final int    e          = 3;
    public static final int    e0         = 12;
    public static final int    e1         = 19;
    public static final int    e2         = 15;
    public static final int    e4         = 0;
    public static final int    e5         = 3;
    public static final int    e6         = 0;
    public static final int    e7         = 52;
    public static final int    f          = 4;
    public static final int    f0         = 13;
    public static final int    f1         = 20;
    public static final int    f2         = 16;
    public static final int    f3         = 0;
    public static final int    f4         = 1;
    public static final int    f5         = 4;
    public static final int    f6         = 1;
    public static final int    f7         = 53;
    public static final int    g          = 5;
    public static final int    g0         = 14;
    public static final int    g1         = 21;
    public static final int    g3         = 1;
    public static final int    g5         = 5;
    public static final int    g6         = 2;
    public static final int    g7         = 54;
    public static final int    h          = 6;
    public static final int    h0         = 15;
    public static final int    h1         = 22;
    public static final int    h2         = 0;
    public static final int    h3         = 2;
    public static final int    h4         = 0;
    public static final int    h5         = 6;
    public static final int    h6         = 3;
    public static final int    h7         = 55;
    public static final int    i          = 7;
    public static final int    i1         = 23;
    public static final int    i3         = 3;
    public static final int    i4         = 1;
    public static final int    i6         = 4;
    public static final int    i7         = 56;
    public static final int    j          = 8;
    public static final int    j1         = 24;
    public static final int    j3         = 4;
    public static final int    j6         = 5;
    public static final int    j7         = 57;
    public static final int    k1         = 25;
    public static final int    k3         = 5;
    public static final int    k4         = 0;
    public static final int    k6         = 6;
    public static final int    k7         = 58;
    public static final int    l0         = 0;
    public static final int    l1         = 26;
    public static final int    l2         = 0;
    public static final int    l4         = 1;
    public static final int    l5         = 0;
    public static final int    l6         = 7;
    public static final int    l7         = 59;
    public static final int    m          = 0;
    public static final int    m0         = 1;
    public static final int    m1         = 27;
    public static final int    m2         = 1;
    public static final int    m3         = 0;
    public static final int    m5         = 1;
    public static final int    m6         = 8;
    public static final int    m7         = 60;
    public static final int    n          = 1;
    public static final int    n0         = 2;
    public static final int    n1         = 28;
    public static final int    n2         = 2;
    public static final int    n3         = 2;
    public static final int    n5         = 2;
    public static final int    n6         = 9;
    public static final int    n7         = 61;
    public static final int    o          = 2;
    public static final int    o0         = 3;
    public static final int    o1         = 29;
    public static final int    o3         = 4;
    public static final int    o4         = 0;
    public static final int    o5         = 3;
    public static final int    o6         = 10;
    public static final int    o7         = 62;
    public static final int    p0         = 4;
    public static final int    p1         = 30;
    public static final int    p3         = 7;
    public static final int    p4         = 1;
    public static final int    p5         = 4;
    public static final int    p6         = 11;
    public static final int    p7         = 65;
    public static final int    q          = 0;
    public static final int    q0         = 5;
    public static final int    q1         = 31;
    public static final int    q2         = 0;
    public static final int    q4         = 2;
    public static final int    q5         = 5;
    public static final int    q6         = 12;
    public static final int    q7         = 66;
    public static final int    r          = 1;
    public static final int    r0         = 6;
    public static final int    r1         = 32;
    public static final int    r2         = 1;
    public static final int    r3         = 1;
    public static final int    r4         = 3;
    public static final int    r5         = 6;
    public static final int    r6         = 13;
    public static final int    r7         = 67;
    public static final int    s          = 2;
    public static final int    s0         = 7;
    public static final int    s1         = 33;
    public static final int    s2         = 2;
    public static final int    s3         = 2;
    public static final int    s4         = 4;
    public static final int    s5         = 7;
    public static final int    s6         = 14;
    public static final int    s7         = 68;
    public static final int    t          = 3;
    public static final int    t0         = 8;
    public static final int    t1         = 34;
    public static final int    t2         = 3;
    public static final int    t3         = 3;
    public static final int    t5         = 8;
    public static final int    t6         = 15;
    public static final int    t7         = 69;
    public static final int    u          = 4;
    public static final int    u0         = 9;
    public static final int    u1         = 35;
    public static final int    u2         = 4;
    public static final int    u3         = 4;
    public static final int    u4         = 0;
    public static final int    u5         = 9;
    public static final int    u6         = 16;
    public static final int    u7         = 70;
    public static final int    v          = 5;
    public static final int    v0         = 10;
    public static final int    v1         = 36;
    public static final int    v3         = 5;
    public static final int    v4         = 1;
    public static final int    v6         = 17;
    public static final int    v7         = 71;
    public static final int    w          = 6;
    public static final int    w0         = 11;
    public static final int    w1         = 37;
    public static final int    w3         = 7;
    public static final int    w4         = 2;
    public static final int    w5         = 0;
    public static final int    w6         = 18;
    public static final int    w7         = 72;
    public static final int    x          = 7;
    public static final int    x0         = 12;
    /**
     * After w1 at 37 this group jumps to 39, so 38 is held among the int constants only by Q6.
     */
    public static final int    x1         = 39;
    public static final int    x3         = 8;
    public static final int    x6         = 19;
    public static final int    x7         = 73;
    public static final int    y          = 8;
    public static final int    y0         = 13;
    public static final int    y1         = 40;
    public static final int    y3         = 9;
    public static final int    y6         = 20;
    /**
     * 74 is the largest int constant in the class and exactly the last position of d6, the only
     * array with 75 entries. Against any other array this index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int    y7         = 74;
    public static final int    z          = 9;
    public static final int    z0         = 14;
    public static final int    z1         = 41;
    public static final int    z2         = 0;
    public static final int    z3         = 10;
    public static final int    z4         = 0;
    public static final int    z6         = 21;
    /**
     * The arrays are final only as references: any code that can see a field can still assign its
     * elements. Because each array exists once, such a write is seen by every later reader in the
     * process. a has 9 entries, so only positions 0 to 8 can be read from it.
     */
    public static final int[]  a          = { 16842964, 16843919, 16844096, 2130969049, 2130969083, 2130969400,
        2130969401, 2130969402, 2130969803 };
    public static final int[]  k          = { 2130969794, 2130969795, 2130969799, 2130969800 };
    public static final int[]  l          = { 2130969396, 2130969397, 2130969398 };
    /**
     * Each array lists its entries in ascending numeric order, and every entry below 17 million
     * comes before every entry above 2 billion, so Arrays.binarySearch can recover an entry's
     * position. Inserting or removing an entry shifts every later position by one, and any index
     * constant that names one of those positions would need the same shift. p has 28 entries,
     * positions 0 to 27.
     */
    public static final int[]  p          = { 2130968649, 2130968661, 2130968671, 2130968672, 2130968673,
        2130968674, 2130968675, 2130968676, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682,
        2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688, 2130969225, 2130969226,
        2130969323, 2130969494, 2130969499, 2130969589, 2130969591, 2130970057, 2130970058 };
    /**
     * S has 16 entries, positions 0 to 15; only its first entry lies in the range below 17
     * million.
     */
    public static final int[]  S          = { 16843065, 2130969207, 2130969250, 2130969253, 2130969258,
        2130969512, 2130969742, 2130969744, 2130970015, 2130970018, 2130970035, 2130970067, 2130970073,
        2130970075, 2130970076, 2130970077 };
    /**
     * The same value can sit in several arrays at different positions. 2130968669 is at position 1
     * here, at 3 in k0, at 0 in L1 and at 4 in w2, so a position identifies an entry only together
     * with its array. i0 has 17 entries, positions 0 to 16.
     */
    public static final int[]  i0         = { 2130968624, 2130968669, 2130969049, 2130969117, 2130969118,
        2130969119, 2130969120, 2130969121, 2130969122, 2130969123, 2130969211, 2130969507, 2130969581,
        2130969606, 2130969608, 2130969609, 2130969684 };
    public static final int[]  j0         = { 16843072, 2130968909, 2130969274, 2130969717, 2130969728 };
    public static final int[]  k0         = { 16843039, 16843040, 16843840, 2130968669, 2130968695, 2130968696,
        2130968697, 2130968698, 2130968699, 2130968700, 2130968702, 2130968703, 2130968704, 2130968705,
        2130969193, 2130969431, 2130969432, 2130969433, 2130969606, 2130969608, 2130969609, 2130969613,
        2130969717, 2130969728, 2130969741 };
    /**
     * J0's 11 entries are consecutive integers, so the entry at position i is the first entry plus
     * i. For example position 4 holds 2130968755 + 4 = 2130968759, and position 10 holds the last,
     * 2130968765.
     */
    public static final int[]  J0         = { 2130968755, 2130968756, 2130968757, 2130968758, 2130968759,
        2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765 };
    /**
     * L0 is the second longest array, with 42 entries. Its first seven entries are the ones below
     * 17 million, so positions 0 to 6 hold those and positions 7 to 41 hold the larger values.
     */
    public static final int[]  L0         = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
        16843237, 2130968776, 2130968777, 2130968781, 2130968782, 2130968785, 2130968786, 2130968787,
        2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968800,
        2130968801, 2130968802, 2130968804, 2130968820, 2130968821, 2130968822, 2130968823, 2130968824,
        2130968825, 2130968826, 2130969068, 2130969208, 2130969229, 2130969235, 2130969686, 2130969717,
        2130969728, 2130969747, 2130969934, 2130969950 };
    public static final int[]  A1         = { 2130968775, 2130968796, 2130968797, 2130968798, 2130969711,
        2130969760, 2130969762 };
    public static final int[]  B1         = { 2130969249, 2130969252, 2130969254, 2130969256, 2130969257 };
    public static final int[]  C1         = { 2130968816, 2130968819 };
    public static final int[]  F1         = { 2130968817, 2130969465, 2130969712 };
    /**
     * J1 has 33 entries, positions 0 to 32, and all of them lie in the range above 2 billion.
     */
    public static final int[]  J1         = { 2130968832, 2130968833, 2130968834, 2130968835, 2130968836,
        2130968837, 2130968949, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
        2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969116, 2130969186, 2130969498,
        2130969695, 2130969697, 2130969804, 2130969817, 2130969819, 2130969985, 2130969987, 2130969988,
        2130969995, 2130969996, 2130969999, 2130970002 };
    public static final int[]  K1         = { 2130969334, 2130969335 };
    public static final int[]  L1         = { 2130968669, 2130969606, 2130969613 };
    public static final int[]  M1         = { 2130968831, 2130969049, 2130969106, 2130969107, 2130969208,
        2130969747, 2130969752 };
    public static final int[]  N1         = { 2130968693, 2130968694 };
    public static final int[]  Q1         = { 16842766, 2130968669, 2130968670, 2130968709, 2130969049,
        2130969068, 2130969124, 2130969125, 2130969208, 2130969227, 2130969496, 2130969660, 2130969686,
        2130969717, 2130969728, 2130969747, 2130970050 };
    /**
     * g2 holds a single value, the same one that opens N1. Only index 0 is valid here; an index of
     * 1, the value of c or n, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[]  g2         = { 2130968693 };
    public static final int[]  i2         = { 2130968669, 2130969429, 2130969431, 2130969432, 2130969433 };
    public static final int[]  j2         = { 2130969222, 2130969405 };
    public static final int[]  k2         = { 16843017, 16843264, 2130969188 };
    public static final int[]  o2         = { 2130969429, 2130969431, 2130969432, 2130969433, 2130969606,
        2130969608, 2130969609, 2130969611, 2130969613 };
    public static final int[]  p2         = { 2130969248, 2130969255, 2130970031, 2130970033, 2130970034 };
    public static final int[]  v2         = { 2130968916, 2130968917, 2130968932, 2130969253, 2130969257 };
    public static final int[]  w2         = { 2130968662, 2130968663, 2130968664, 2130968665, 2130968669 };
    public static final int[]  x2         = { 2130969434, 2130969435, 2130969436, 2130969437, 2130969438,
        2130969439 };
    public static final int[]  y2         = { 16843296, 16843916, 2130969038, 2130969755, 2130969756,
        2130969757, 2130969758 };
    public static final int[]  G2         = { 16842964, 16843014, 16843191, 16843192, 16843193, 16843194,
        16843237, 2130968669, 2130968670, 2130968960, 2130969049, 2130969228, 2130969230, 2130969232,
        2130969233, 2130969236, 2130969237, 2130969600, 2130969686, 2130969717, 2130969728, 2130969807,
        2130969808, 2130970001 };
    public static final int[]  e3         = { 16842766, 16843027, 2130968742, 2130969261, 2130969717,
        2130969728 };
    public static final int[]  l3         = { 16842766, 16843027, 2130968774, 2130969261, 2130969711,
        2130969717, 2130969728, 2130969762 };
    /**
     * q3 holds 2130970092, the largest value in any array. It stays about 16.5 million below
     * Integer.MAX_VALUE (2147483647), so every entry fits an int without overflow or a long.
     */
    public static final int[]  q3         = { 16843277, 2130968669, 2130968988, 2130968989, 2130968990,
        2130968991, 2130969588, 2130969671, 2130970090, 2130970091, 2130970092 };
    public static final int[]  A3         = { 16843191, 16843192, 16843193, 16843194, 2130969271, 2130969285,
        2130969286, 2130969293, 2130969294, 2130969299 };
    public static final int[]  L3         = { 16843237, 2130968750, 2130968776, 2130968778, 2130968779,
        2130968780, 2130968781, 2130969686, 2130969717, 2130969728, 2130969796, 2130969807, 2130969808 };
    public static final int[]  M3         = { 16843015, 2130968734, 2130968736, 2130968738, 2130968739,
        2130968745, 2130968766, 2130968783, 2130969071, 2130969079, 2130970052 };
    public static final int[]  X3         = { 2130969797, 2130969798 };
    public static final int[]  Y3         = { 2130969013, 2130969015, 2130969016, 2130969018, 2130969326 };
    public static final int[]  d4         = { 2130968745, 2130970052 };
    /**
     * These two values appear side by side in many arrays, but at different positions. They are at
     * 0 and 1 here, at 3 and 4 in j0, at 8 and 9 in k5, and at 63 and 64 in d6.
     */
    public static final int[]  g4         = { 2130969717, 2130969728 };
    public static final int[]  j4         = { 2130968987, 2130969805 };
    public static final int[]  m4         = { 2130969960, 2130969961, 2130969962, 2130969963, 2130970020,
        2130970021, 2130970022 };
    public static final int[]  n4         = { 16843958, 16844144, 16844159, 2130969184, 2130969404 };
    public static final int[]  t4         = { 16842804, 16844159, 2130969404 };
    public static final int[]  x4         = { 2130968669, 2130968818, 2130969314 };
    public static final int[]  y4         = { 2130969425, 2130969427, 2130969581, 2130969818, 2130969986 };
    public static final int[]  E4         = { 16843093, 16843097, 16843173, 2130969084, 2130969085,
        2130969086, 2130969087, 2130969088, 2130969091, 2130969105, 2130969430, 2130969717 };
    public static final int[]  F4         = { 2130968617, 2130968669, 2130969049, 2130969223, 2130969224,
        2130969231, 2130969269, 2130969270, 2130969272, 2130969275, 2130969277, 2130969278, 2130969282,
        2130969283, 2130969284, 2130969296, 2130969297, 2130969298, 2130969299, 2130969318, 2130969319,
        2130969322, 2130969504, 2130969506 };
    public static final int[]  G4         = { 2130968830, 2130968941, 2130969083, 2130969090, 2130969092,
        2130969093, 2130969200, 2130969201, 2130969280, 2130969292, 2130969508, 2130969606, 2130969611,
        2130969613, 2130969698, 2130969717, 2130969728, 2130969815 };
    /**
     * H4 has 38 entries, positions 0 to 37; its first four entries are the ones below 17 million.
     */
    public static final int[]  H4         = { 16842931, 16842964, 16842973, 16843039, 2130968712, 2130969015,
        2130969016, 2130969036, 2130969049, 2130969065, 2130969200, 2130969270, 2130969273, 2130969276,
        2130969277, 2130969278, 2130969279, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
        2130969289, 2130969290, 2130969291, 2130969295, 2130969297, 2130969299, 2130969300, 2130969506,
        2130969717, 2130969728, 2130969792, 2130969811, 2130969812, 2130969813, 2130969814, 2130970010 };
    /**
     * I4, like L4, M4, v5, x5 and b6, holds a single value, so any index other than 0 fails on it.
     * x5's one value also closes both d4 and M3.
     */
    public static final int[]  I4         = { 2130969465 };
    public static final int[]  K4         = { 2130969513, 2130970054 };
    public static final int[]  L4         = { 2130969262 };
    public static final int[]  M4         = { 2130968701 };
    public static final int[]  O4         = { 16842804, 16843039, 16843087, 16843088, 2130968669, 2130968993,
        2130968995, 2130969049, 2130969187, 2130969209, 2130969400, 2130969401, 2130969581, 2130969807,
        2130969808, 2130969930, 2130969984 };
    public static final int[]  P4         = { 16842804, 16842970, 16843039, 16843087, 16843088, 16843296,
        16843364, 2130968639, 2130968640, 2130968652, 2130968659, 2130968669, 2130968820, 2130968908,
        2130968994, 2130969194, 2130969200, 2130969209, 2130969238, 2130969327, 2130969667, 2130969668,
        2130969699, 2130969700, 2130969701, 2130969816, 2130969826, 2130970051, 2130970065 };
    public static final int[]  Q4         = { 2130968955, 2130968956, 2130968957, 2130968958, 2130968959,
        2130968961, 2130968962, 2130968963, 2130968964, 2130968965 };
    public static final int[]  b5         = { 2130968942, 2130968943, 2130968944, 2130968945, 2130968946,
        2130968947, 2130968948, 2130969717, 2130969728, 2130969807, 2130969808 };
    public static final int[]  c5         = { 16843039, 16843040, 16843840, 2130968669, 2130968695,
        2130968953, 2130969717, 2130969728 };
    /**
     * i5 has 41 entries, positions 0 to 40. The first six lie below 17 million, so the larger
     * values start at position 6.
     */
    public static final int[]  i5         = { 16842766, 16842788, 16842948, 16843078, 16843486, 16843487,
        2130968767, 2130969198, 2130969199, 2130969317, 2130969320, 2130969514, 2130969957, 2130969958,
        2130969959, 2130969964, 2130969965, 2130969966, 2130969970, 2130969971, 2130969972, 2130969973,
        2130969974, 2130969978, 2130969979, 2130969980, 2130969981, 2130970015, 2130970016, 2130970017,
        2130970019, 2130970023, 2130970024, 2130970025, 2130970026, 2130970027, 2130970028, 2130970029,
        2130970030, 2130970032, 2130970034 };
    public static final int[]  j5         = { 2130969765, 2130969766, 2130969767 };
    public static final int[]  k5         = { 16843039, 2130968614, 2130968642, 2130968666, 2130968669,
        2130968670, 2130969049, 2130969492, 2130969717, 2130969728 };
    public static final int[]  v5         = { 2130970079 };
    public static final int[]  x5         = { 2130970052 };
    public static final int[]  y5         = { 16842754, 16842994, 16843087 };
    /**
     * z5 runs through consecutive values from 2130969839 to 2130969860 at positions 0 to 21, then
     * skips 2130969861 and 2130969864. From position 22 on, an entry no longer equals the first
     * entry plus its position: position 22 holds 2130969862, not 2130969861.
     */
    public static final int[]  z5         = { 2130969839, 2130969840, 2130969841, 2130969842, 2130969843,
        2130969844, 2130969845, 2130969846, 2130969847, 2130969848, 2130969849, 2130969850, 2130969851,
        2130969852, 2130969853, 2130969854, 2130969855, 2130969856, 2130969857, 2130969858, 2130969859,
        2130969860, 2130969862, 2130969863, 2130969865, 2130969866, 2130969867 };
    public static final int[]  b6         = { 2130969939 };
    /**
     * d6 is the longest array, with 75 entries, positions 0 to 74, and the only one in range for
     * every int constant above 41. Its first seven entries, positions 0 to 6, lie below 17
     * million.
     */
    public static final int[]  d6         = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095,
        16843098, 2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723,
        2130968724, 2130968725, 2130968726, 2130968727, 2130968966, 2130968967, 2130968968, 2130968969,
        2130968970, 2130968971, 2130968974, 2130968975, 2130969057, 2130969058, 2130969059, 2130969060,
        2130969061, 2130969062, 2130969063, 2130969064, 2130969072, 2130969074, 2130969075, 2130969076,
        2130969077, 2130969078, 2130969080, 2130969081, 2130969089, 2130969203, 2130969204, 2130969205,
        2130969206, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969619, 2130969620,
        2130969621, 2130969622, 2130969623, 2130969634, 2130969635, 2130969636, 2130969656, 2130969657,
        2130969658, 2130969717, 2130969728, 2130969785, 2130969786, 2130969787, 2130969788, 2130969789,
        2130969790, 2130969791, 2130969823, 2130969824, 2130969825 };
    public static final int[]  z7         = { 16842804, 2130969066, 2130969067 };
    /**
     * D7 has 9 entries: seven below 17 million at positions 0 to 6, then two above 2 billion at 7
     * and 8. No array initializer reads another field, so the class builds the arrays in any
     * declaration order with the same result.
     */
    public static final int[]  D7         = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072,
        16843087, 2130968669, 2130969746 };
}
