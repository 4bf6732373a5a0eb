/*
 * Abstract unit of work; each subclass puts its work in run().
 */
package unnamed;

public abstract class Task {

  public abstract void run();
}
