/*
 * A Serializable class whose only member is a fixed serialVersionUID.
 */
package com.daldavia.apps.babycal.baby;

import java.io.Serializable;

public class ChildrenPhotosReader implements Serializable  {
	private static final long serialVersionUID = 1L;
}
