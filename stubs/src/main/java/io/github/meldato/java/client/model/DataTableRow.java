package io.github.meldato.java.client.model;

import java.util.List;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: one row of a step's data table, or of a scenario's
 * example data.
 */
@Data
public class DataTableRow {

    private Integer index;
    private List<DataTableCell> cells;

    public DataTableRow index(Integer index) {
        this.index = index;
        return this;
    }

    public DataTableRow cells(List<DataTableCell> cells) {
        this.cells = cells;
        return this;
    }
}
