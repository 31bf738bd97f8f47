// Stand-in for Umeng's com.umeng.update.UpdateResponse, the found update. The stand-in never finds one.
package com.umeng.update;

/**
 * Empty; Umeng's carries the update's details.
 */
public class UpdateResponse {
}
