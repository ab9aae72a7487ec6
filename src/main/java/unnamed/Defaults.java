/*
 * Exposes one shared DefaultInstanceFactory, built at class load, as the default InstanceFactory.
 */
package unnamed;

public abstract class Defaults {

    public static final InstanceFactory defaultFactory = new DefaultInstanceFactory();
}
