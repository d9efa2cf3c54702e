package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRule;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleForm;
import au.gov.jalritia.stats.component.dynamicRule.WorkflowDynamicValidationRule;
import au.gov.jalritia.stats.eci.client.dynamicRule.DynamicRuleLoaderDefault;
import au.gov.jalritia.stats.eci.client.dynamicRule.RuleListRetrieverDefault;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.FormClassLoader;
import au.gov.jalritia.stats.forms.FormFactory;
import au.gov.jalritia.stats.forms.model.FormItem;
import au.gov.jalritia.stats.forms.model.TableItem;
import au.gov.jalritia.stats.forms.model.ValidationItem;
import au.gov.jalritia.stats.util.FormNameCodeVersion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RuleListTest {

    @Test
    public void ruleListIsFetchedAppliedAndRefreshed() throws Exception {
        StandInFixture.start();
        StandInFixture.requestBlankForms();
        RuleListRetrieverDefault retriever = new RuleListRetrieverDefault(Arrays.asList(new FormNameCodeVersion("", "SF_1", 0, 1L),
                new FormNameCodeVersion("", "SF_2", 0, 1L)), "2024-06-30", "101", "1", "", 0, StandInFixture.keys);

        List<DynamicValidationRuleForm> rules = retriever.getDynamicRulesFromRuleList();
        assertEquals("SF_2", rules.get(1).getFormCode());
        FormClassLoader loader = FormFactory.getInstance().getClassLoader(
                new File(StandInFixture.home, "lib/download/SF_2v1.jar").toURI().toURL());
        Form form = loader.createForm(loader.getStatsProperties().getPropertyEx("class"));
        new DynamicRuleLoaderDefault(form, rules.get(1)).applyDynamicRulesToForm();
        FormItem model = FormItem.getFormItem(form);
        assertEquals("SUM(BAL) <= TOTAL{FORM=SF_1}", ((ValidationItem) model.getItem("SF_2.D1")).getRule());
        assertNotNull(((TableItem) model.getItem("MEM")).getModel().getItem("NUM > 0"));

        // Validation > Refresh Rules after the rule was changed on the server
        Path stored = new File(StandInFixture.runDir, "server-store/rules/101_v1.xml").toPath();
        Files.write(stored, new String(Files.readAllBytes(stored), StandardCharsets.UTF_8)
                .replace("TOTAL &gt; 0", "TOTAL &gt; 1000").getBytes(StandardCharsets.UTF_8));
        assertEquals("TOTAL > 1000", retriever.getDynamicRulesFromRuleList().get(0).getRules().get(0).getRuleText());
    }

    @Test
    public void workflowRuleCopySwitchesToItsAlternateContext() {
        DynamicValidationRule copy = new WorkflowDynamicValidationRule(2002, "SF_2.D2", "SF_2", 1, "NUM > 0", "MANDATORY",
                "Members must be positive.", null, null, "MEM", "N", "Y", "SF_1", "TOTAL > 0", "ASSETS", "PUBLISHED", 7L, "N",
                null).copy();
        copy.switchRuleContext();
        assertEquals("SF_1", copy.getFormCode());
        assertEquals("TOTAL > 0", copy.getRuleText());
        assertEquals("ASSETS", copy.getTableCode());
    }
}
