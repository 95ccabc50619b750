package audio.main;

/**
 * Creates setting values of a type; null when it cannot.
 */
public interface InstanceCreator {
    <T> T create(Class<T> c);
}
