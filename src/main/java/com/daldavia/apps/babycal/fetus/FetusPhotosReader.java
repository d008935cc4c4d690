/*
 * A serializable class with no fields beyond its version id.
 */
package com.daldavia.apps.babycal.fetus;

import java.io.Serializable;

public class FetusPhotosReader implements Serializable {

	private static final long serialVersionUID = 1L;
	
}
