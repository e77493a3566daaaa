/*
 * Orders Record objects by call count, ascending with fewest calls first, using comparisons rather
 * than subtraction.
 */
package com.evnevio.core;

import com.evnevio.sms1.Record;

import java.util.Comparator;

public class RecordCallTimesComp implements Comparator<Record> {

	public int compare(Record object1, Record object2) {
		if(object1.getCallTimes() > object2.getCallTimes()){
			return 1;
		}else if(object1.getCallTimes() < object2.getCallTimes()){
			return -1;
		}else{
			return 0;
		}
	}

}
