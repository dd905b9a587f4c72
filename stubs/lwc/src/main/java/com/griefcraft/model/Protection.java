// Stand-in for LWC's protection: only what MekChest calls.
package com.griefcraft.model;

public class Protection {
  public enum Type {
    PUBLIC, PRIVATE
  }

  private final Type type;
  private final String owner;

  public Protection(Type type, String owner) {
    this.type = type;
    this.owner = owner;
  }

  public Type getType() {
    return type;
  }

  public String getOwner() {
    return owner;
  }
}
