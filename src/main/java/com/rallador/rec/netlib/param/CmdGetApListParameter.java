/*
 * Adds no fields and has no MAC; it carries only the inherited api id and description.
 */
package com.rallador.rec.netlib.param;

public class CmdGetApListParameter extends CmdCommandParameter {
}
