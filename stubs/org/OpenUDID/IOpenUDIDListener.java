/*
 * Replacement for the OpenUDID library's listener (not rebuilt): told the device's OpenUDID once
 * OpenUDID_manager has it.
 */
package org.OpenUDID;

public interface IOpenUDIDListener {
	void onOpenUDIDRetrieved(String openUDID);
}
