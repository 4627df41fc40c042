/*
 * Declares an empty HealthRequest class with no fields, constructors or methods.
 */
package com.ralnevo.health.https;

public class HealthRequest {
}
