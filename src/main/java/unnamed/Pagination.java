/*
 * Works out page bounds for a list of total items: a pageSize below 1 becomes 1, pageCount rounds
 * up, and pageIndex is clamped into range.
 */
package unnamed;

public final class Pagination {
	private int total;
	private int pageSize;
	private int pageIndex;
	private int pageCount;
	private int offset;
	private int end;
	
	public Pagination(int total, int pageSize, int pageIndex){
		this.total = total;
		this.pageSize = pageSize;
		if(this.pageSize < 1){
			this.pageSize = 1;
		}
		this.pageIndex = pageIndex;
		this.pageCount = this.total / this.pageSize;
		if(this.pageCount * this.pageSize != this.total){
			this.pageCount += 1;
		}
		// With one page or fewer, or a negative index, the index becomes 0. For example, total 25
		// with size 10 gives 3 pages, so index 7 clamps to 2, giving offset 20 and end 25.
		if(!(this.pageIndex >= 0 && this.pageCount > 1)){
			this.pageIndex = 0;
		}else{
			if(this.pageIndex > this.pageCount - 1){
				this.pageIndex = this.pageCount - 1;
			}
		}
		if(this.pageIndex * this.pageSize + this.pageSize < this.total){
			this.end = this.pageIndex * this.pageSize + this.pageSize;
		}else{
			this.end = this.total;
		}
		if(this.pageCount > 0){
			this.offset = this.pageSize * this.pageIndex;
		}
	}
	
	public final int getTotal() {
		return total;
	}
	public final int getPageSize() {
		return pageSize;
	}
	public final int getPageIndex() {
		return pageIndex;
	}
	public final int getPageCount() {
		return pageCount;
	}
	public final int getOffset() {
		return offset;
	}
	public final int getEnd() {
		return end;
	}
	
	
}
