/*
 * Extends the base command directly, so it has no MAC, only an api id and description.
 */
package com.rallador.rec.netlib.param;

public class CmdResetToStaModeParameter extends CmdCommandParameter {
}
