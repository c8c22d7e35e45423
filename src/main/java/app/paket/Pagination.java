package app.paket;

/**
 * Page position of a paged list: the page last received and the number of pages.
 */
public class Pagination {

    private final int currentPage;
    private final int totalPage;

    public Pagination(int currentPage, int totalPage) {
        this.currentPage = currentPage;
        this.totalPage = totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
