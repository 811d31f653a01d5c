/*
 * Holds a menu entry's label, package name and position, which the public constructor sets
 * together.
 */
package com.weltaza.video.images.menu;

public class MenuItem2 {

  public String label;
  public String packageName;
  public int position;

  private MenuItem2() {
  }

  public MenuItem2(String label, String packageName, int position) {
    this.label = label;
    this.packageName = packageName;
    this.position = position;

  }
}
