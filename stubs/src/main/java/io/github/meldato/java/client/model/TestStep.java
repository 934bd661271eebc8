package io.github.meldato.java.client.model;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Stand-in for the Meldato client library: a step of a scenario, with its data table.
 */
@Data
public class TestStep {

    private Integer index;
    private String text;
    private List<DataTableRow> dataTableRows = new ArrayList<>();

    public TestStep index(Integer index) {
        this.index = index;
        return this;
    }

    public TestStep text(String text) {
        this.text = text;
        return this;
    }

    public TestStep addDataTableRowsItem(DataTableRow dataTableRowsItem) {
        this.dataTableRows.add(dataTableRowsItem);
        return this;
    }
}
