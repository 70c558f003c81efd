// The calendar page in jsdom, with a plain "locater" object standing in for the activity's bridge.
const test = require('node:test');
const assert = require('node:assert');
const path = require('node:path');
const { JSDOM } = require('jsdom');

const page = path.join(__dirname, '../../main/assets/us/inlinebig.htm');
const MONTHS = ['January', 'February', 'March', 'April', 'May', 'June', 'July', 'August',
    'September', 'October', 'November', 'December'];
const pad = (n) => String(n).padStart(2, '0');

test('page shows notes, calls the bridge and redraws weeks', async () => {
    const now = new Date();
    const y = now.getFullYear(), m = now.getMonth() + 1;
    const notes = [
        { id: '1', title: 'Dentist', evtype: '18', repeat_type: '0', notif: '1', duedate: `${y}${pad(m)}03` },
        { id: '2', title: 'Wedding', evtype: '21', repeat_type: '1', notif: '0', duedate: `${y - 5}${pad(m)}05` },
        { id: '3', title: 'Old', evtype: '9', repeat_type: '0', notif: '0', duedate: `${y - 5}${pad(m)}07` },
    ];
    const calls = [];
    const dom = await JSDOM.fromFile(page, {
        runScripts: 'dangerously',
        resources: 'usable',
        beforeParse(window) {
            window.locater = {
                getLocation: (month) => { calls.push(['getLocation', month]); return '{"imgpath":"default","height":"100","firstday":"1"}'; },
                getEvent: () => JSON.stringify(notes),
                setNote: (...args) => calls.push(['setNote', ...args]),
                setSelMonth: (month) => calls.push(['setSelMonth', month]),
            };
        },
    });
    await new Promise((resolve) => dom.window.addEventListener('load', () => setTimeout(resolve)));
    const doc = dom.window.document;
    const day = (d) => [...doc.querySelectorAll('td.day')].find((td) => td.querySelector('.num').textContent === String(d));
    const notesOn = (d) => [...day(d).querySelectorAll('.note')].map((n) => n.textContent);

    assert.strictEqual(doc.getElementById('title').textContent, `${MONTHS[m - 1]} ${y}`);
    assert.strictEqual(doc.querySelector('th').textContent, 'Mon');
    assert.deepStrictEqual(notesOn(3), ['Dentist']);
    assert.deepStrictEqual(notesOn(5), ['Wedding']);
    assert.deepStrictEqual(notesOn(7), []);

    day(4).click();
    day(5).querySelector('.note').click();
    assert.deepStrictEqual(calls.slice(-2), [
        ['setNote', `4 ${MONTHS[m - 1]} ${y}`, `${y}${pad(m)}04`],
        ['setNote', `5 ${MONTHS[m - 1]} ${y}`, `${y}${pad(m)}05`, '2'],
    ]);

    dom.window.setStartDay(0);
    assert.strictEqual(doc.querySelector('th').textContent, 'Sun');
    const first = new Date(y, m - 1, 1).getDay();
    assert.strictEqual(doc.querySelectorAll('#grid tr')[1].cells[first].textContent.startsWith('1'), true);

    doc.getElementById('next').click();
    const next = m % 12 + 1;
    assert.deepStrictEqual(calls.slice(-2), [['setSelMonth', next], ['getLocation', next]]);
    assert.strictEqual(doc.getElementById('title').textContent, `${MONTHS[next - 1]} ${m === 12 ? y + 1 : y}`);
});
