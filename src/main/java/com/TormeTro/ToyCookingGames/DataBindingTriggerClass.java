/*
 * Declares an empty public class that has no members of its own.
 */
package com.TormeTro.ToyCookingGames;

public class DataBindingTriggerClass {
}
