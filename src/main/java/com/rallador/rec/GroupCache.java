/*
 * Declares a single private static GroupCache slot and nothing else.
 */
package com.rallador.rec;

public class GroupCache {
    private  static GroupCache instance;
}
