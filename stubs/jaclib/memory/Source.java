// Stands in for jaclib.memory.Source, the jaclib type of a memory block data can be read from.
package jaclib.memory;

public interface Source {
}
