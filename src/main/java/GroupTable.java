/**
 * Resource that holds parallel arrays of entries, sizes, byte tables and offsets, with no
 * behaviour.
 */
final class GroupTable extends ResourceBase
{

	int indices[];
	GroupEntry slots[];
	int width;
	int count;
	GroupEntry groups[];
	int sizes[];
	byte tables[][][];
	int offsets[];
	static int instanceCount;
	public GroupTable()
	{
	}
}
