/*
 * Stand-in for the DMSDP SDK's base type of the managers DvKit hands out (outside code).
 */
package com.hihonor.dmsdpsdk.dvagent;

public abstract class VirtualManager {
}
