/*
 * Declares a model type that has no fields or methods.
 */
package com.dortazo.mihuo.model;

public class MiVideoModel {
}
