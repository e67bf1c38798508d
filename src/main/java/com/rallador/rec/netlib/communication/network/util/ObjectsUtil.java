package com.rallador.rec.netlib.communication.network.util;

public class ObjectsUtil {
    private static final String TAG = ObjectsUtil.class.getSimpleName();

    /**
     * 用于判断两个对象是相等的.<br>
     * 如果 {@code a} 和 {@code b} 都为 {@code null}, 返回 {@code true}.<br>
     * 否则如果 {@code a} 为 {@code null}, 返回 {@code false}.<br>
     * 否则返回 {@code a.equals(b)}.<br>
     *
     * @param a 一个对象
     * @param b 另一个参与比较的对象
     * @return 如果 {@code a} 和 {@code b} 是相等的则返回 {@code true}, 否则返回 {@code false}
     */
    public static boolean equals(Object a, Object b) {
        // Two nulls are equal. A non-null a with a null b is decided by a.equals(null).
        return (a == null) ? (b == null) : a.equals(b);
    }
}
