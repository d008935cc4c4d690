package com.daldavia.apps.babycal.mama.focus;

import com.daldavia.apps.babycal.focus.MindTotal;

/**
 * One row of the mother's search totals (FocusMamaTotalList), the twin of focus.MindTotal: a
 * header row with the record kind in name, or one day with the date in registeDate. count and
 * quantity hold integer text, unit the quantity's unit.
 */
public class MindMamaTotal extends MindTotal {

	private static final long serialVersionUID = 6264946063803914469L;
}
