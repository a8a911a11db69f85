/*
 * Holds this module's connection command codes as shared UInt16 constants, so code that sends or
 * matches commands can refer to one named value for each number.
 */
package com.sytenia.yimi.conn;

import com.wellara.conn.core.uint.UInt16;

public class CommandCodes {

    /**
     * Values run from 2 through 26, with no constant for 1, and they are not declared in numeric
     * order: 24 and 22 sit between 8 and 9.
     */
    public static final UInt16 ROOM_JOIN = UInt16.of(2);
    public static final UInt16 ROOM_LEAVE = UInt16.of(3);
    public static final UInt16 ROOM_MESSAGE = UInt16.of(4);
    public static final UInt16 commandCode5 = UInt16.of(5);
    public static final UInt16 commandCode6 = UInt16.of(6);
    public static final UInt16 commandCode7 = UInt16.of(7);
    public static final UInt16 commandCode8 = UInt16.of(8);

    public static final UInt16 commandCode24 = UInt16.of(24);
    public static final UInt16 commandCode22 = UInt16.of(22);

    public static final UInt16 commandCode9 = UInt16.of(9);
    public static final UInt16 commandCode10 = UInt16.of(10);
    public static final UInt16 commandCode11 = UInt16.of(11);
    public static final UInt16 commandCode12 = UInt16.of(12);
    public static final UInt16 commandCode13 = UInt16.of(13);
    public static final UInt16 commandCode14 = UInt16.of(14);
    public static final UInt16 commandCode15 = UInt16.of(15);
    public static final UInt16 commandCode16 = UInt16.of(16);
    public static final UInt16 commandCode17 = UInt16.of(17);
    public static final UInt16 commandCode18 = UInt16.of(18);
    public static final UInt16 commandCode19 = UInt16.of(19);
    public static final UInt16 commandCode20 = UInt16.of(20);
    public static final UInt16 commandCode21 = UInt16.of(21);
    /**
     * Holds the same value as commandCode21, so both constants stand for command 21.
     */
    public static final UInt16 commandCode21Alt = UInt16.of(21);
    public static final UInt16 commandCode23 = UInt16.of(23);
    public static final UInt16 commandCode25 = UInt16.of(25);
    public static final UInt16 commandCode26 = UInt16.of(26);

}
