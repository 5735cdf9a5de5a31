/*
 * Keeps the results list's state as one object: which page is loaded, the scroll position to
 * restore, the sort order and the result totals. Only the constructor sets sortorder, so a new
 * sort needs a new object.
 */
package com.cyverio.gfpropertysales;

/**
 * Paging and scroll state of the results list. currentPage counts from 1; results is the count
 * the last, short page still needs; sortorder is 0 closest, 1 price ascending, 2 descending.
 */
public class SearchStateProperties {
	private int currentPosition;
	private int top;
	private int results;
	private int currentPage;
	private int totalPages;
	/**
	 * Not a constructor argument, so it stays 0 until setTotalResults is called.
	 */
	private int totalResults;
	private int sortorder;

	public SearchStateProperties(int currentPosition, int top, int results, int currentPage,
			int totalPages, int sortorder) {
		this.currentPosition = currentPosition;
		this.top = top;
		this.results = results;
		this.currentPage = currentPage;
		this.totalPages = totalPages;
		this.sortorder = sortorder;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public void setResults(int results) {
		this.results = results;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
	public int getTotalResults() {
		return totalResults;
	}
	public void setTotalResults(int totalResults) {
		this.totalResults = totalResults;
	}
	public int getSortorder() {
		return sortorder;
	}
}
