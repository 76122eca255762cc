/*
 * Holds a label and an int; toString returns only the label, so views that show these objects show
 * the label.
 */
package com.belbenex.vacuum;

/**
 * A spinner entry: the label it shows and the value it stands for.
 */
public class MyData {
	private String label;
	private int value;
	
	public MyData(String label, int value) {
		this.label = label;
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
