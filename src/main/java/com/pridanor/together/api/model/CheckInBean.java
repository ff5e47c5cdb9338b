/*
 * A Serializable marker with no fields; filling it from a map sets nothing.
 */
package com.pridanor.together.api.model;

import java.io.Serializable;

public class CheckInBean implements Serializable {
}
