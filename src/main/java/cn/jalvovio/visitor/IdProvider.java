/*
 * Contract for anything that returns a string identifier on demand.
 */
package cn.jalvovio.visitor;

public interface IdProvider {
    String getId();
}
