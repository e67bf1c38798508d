/*
 * Adds no fields; only the inherited MAC names the device being queried.
 */
package com.rallador.rec.netlib.param;

public class CmdQueryCurrentEnergyParameter extends CmdCommandWithMacParameter {
}
