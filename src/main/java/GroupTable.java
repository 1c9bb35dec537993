final class GroupTable extends ResourceBase
{

	int indices[];
	Node2 slots[];
	int width;
	int count;
	Node2 groups[];
	int sizes[];
	byte tables[][][];
	int offsets[];
	static int instanceCount;
	public GroupTable()
	{
	}
}
