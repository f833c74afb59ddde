/*
 * Declares an empty model class with no fields or methods.
 */
package com.brarolia.shb.common.model;

public class SHBRemind {
}
